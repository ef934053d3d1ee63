/*
 * Wraps a context and a state holder as a Boolean function object, so a switch callback can call
 * saveOnlinePlaceSearchEnabled with both values and the new switch position.
 */
package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableState

/** Forwards a Boolean callback to [saveOnlinePlaceSearchEnabled]. */
class OnlinePlaceSearchSwitchLambda(
    val context: Context,
    val onlinePlaceSearchEnabledState: MutableState<Any?>
) : Function1<Boolean, Any?> {
    override fun invoke(value: Boolean): Any? = saveOnlinePlaceSearchEnabled(context, onlinePlaceSearchEnabledState, value)

    companion object {
        // @JvmStatic lets Java callers reach create without naming Companion.
        @JvmStatic
        fun create(context: Context, onlinePlaceSearchEnabledState: MutableState<Any?>): OnlinePlaceSearchSwitchLambda =
            OnlinePlaceSearchSwitchLambda(context, onlinePlaceSearchEnabledState)
    }
}
