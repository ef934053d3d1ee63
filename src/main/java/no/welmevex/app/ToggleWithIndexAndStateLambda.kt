/*
 * A Boolean callback that holds a Context, two states and one Int state, and forwards the new
 * value with them to onToggleWithIndexAndState.
 */
package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

class ToggleWithIndexAndStateLambda(
    val context: Context,
    val state: MutableState<*>,
    val state1: MutableIntState,
    val state2: MutableState<*>
) : Function1<Boolean, Unit> {
    /**
     * Only state1 has its own type, MutableIntState, so state and state2 could be swapped without
     * a compile error.
     */
    override fun invoke(value: Boolean): Unit = onToggleWithIndexAndState(this.context, this.state, this.state1, this.state2, value)

    companion object {
        @JvmStatic
        fun create(context: Context, state: MutableState<*>, state1: MutableIntState, state2: MutableState<*>): ToggleWithIndexAndStateLambda =
            ToggleWithIndexAndStateLambda(context, state, state1, state2)
    }
}
