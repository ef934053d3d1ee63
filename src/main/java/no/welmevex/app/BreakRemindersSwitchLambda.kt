package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableState

/** Forwards a Boolean callback to [setBreakRemindersEnabled]. */
class BreakRemindersSwitchLambda(
    val context: Context,
    val driveHudState: MutableState<Any?>
) : Function1<Boolean, Any?> {
    /**
     * Context and driveHudState are fixed at construction; only the Boolean varies between calls.
     */
    override fun invoke(value: Boolean): Any? = setBreakRemindersEnabled(context, driveHudState, value)

    companion object {
        @JvmStatic
        fun create(context: Context, driveHudState: MutableState<Any?>): BreakRemindersSwitchLambda =
            BreakRemindersSwitchLambda(context, driveHudState)
    }
}
