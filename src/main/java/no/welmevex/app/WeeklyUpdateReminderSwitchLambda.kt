/*
 * An untyped callback that keeps a Context, a weeklyReminder state and a status state, and hands
 * each argument, cast to Boolean?, to MainActivityKt.setWeeklyMapUpdateReminder after them.
 */
package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableState

class WeeklyUpdateReminderSwitchLambda(
    context: Context,
    mutableState: MutableState<*>,
    mutableState2: MutableState<*>
) : Function1<Any?, Any?> {
    @JvmField
    val context: Context
    @JvmField
    val weeklyReminder: MutableState<*>
    @JvmField
    val status: MutableState<*>

    /**
     * mutableState becomes weeklyReminder and mutableState2 becomes status; both share one type,
     * so a swap would still compile.
     */
    init {
        this.context = context
        this.weeklyReminder = mutableState
        this.status = mutableState2
    }

    override fun invoke(obj: Any?): Any? {
        // Null passes the cast; a non-Boolean argument throws ClassCastException.
        return MainActivityKt.setWeeklyMapUpdateReminder(this.context, this.weeklyReminder, this.status, obj as Boolean?)
    }

    companion object {
        @JvmStatic
        fun create(
            context: Context,
            mutableState: MutableState<*>,
            mutableState2: MutableState<*>
        ): WeeklyUpdateReminderSwitchLambda {
            return WeeklyUpdateReminderSwitchLambda(context, mutableState, mutableState2)
        }
    }
}
