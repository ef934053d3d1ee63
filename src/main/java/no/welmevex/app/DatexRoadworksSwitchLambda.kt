package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableState

/** Forwards a Boolean callback to [saveDatexRoadworksEnabled]. */
class DatexRoadworksSwitchLambda(
    val context: Context,
    val datexEnabledState: MutableState<Any?>
) : Function1<Boolean, Any?> {
    override fun invoke(value: Boolean): Any? = saveDatexRoadworksEnabled(context, datexEnabledState, value)

    companion object {
        // @JvmStatic lets Java callers use DatexRoadworksSwitchLambda.create(...) without going
        // through the Companion instance.
        @JvmStatic
        fun create(context: Context, datexEnabledState: MutableState<Any?>): DatexRoadworksSwitchLambda =
            DatexRoadworksSwitchLambda(context, datexEnabledState)
    }
}
