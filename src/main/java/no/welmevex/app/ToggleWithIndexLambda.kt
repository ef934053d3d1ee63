/*
 * Wraps onToggleWithIndex as a Boolean callback object that holds a context, one state and one int
 * state, and passes them with each toggled value.
 */
package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

class ToggleWithIndexLambda(
    val context: Context,
    val state: MutableState<*>,
    val state1: MutableIntState
) : Function1<Boolean, Unit> {
    /**
     * Same shape as ToggleWithIndexAndStateLambda without its last state. The Boolean follows the
     * MutableIntState.
     */
    override fun invoke(value: Boolean): Unit = onToggleWithIndex(this.context, this.state, this.state1, value)

    companion object {
        // With @JvmStatic, Java callers can reach create as a static method on the class.
        @JvmStatic
        fun create(context: Context, state: MutableState<*>, state1: MutableIntState): ToggleWithIndexLambda =
            ToggleWithIndexLambda(context, state, state1)
    }
}
