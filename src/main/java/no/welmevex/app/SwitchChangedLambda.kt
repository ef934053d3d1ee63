package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableState

class SwitchChangedLambda(
    val context: Context,
    val state: MutableState<*>,
    val state1: MutableState<*>,
    val state2: MutableState<*>,
    val state3: MutableState<*>,
    val state4: MutableState<*>
) : Function1<Boolean, Unit> {
    /**
     * Same field shape as ToggleChangedLambda but forwards to onSwitchChanged. Keep the five
     * states in order, since they all share one type.
     */
    override fun invoke(value: Boolean): Unit = onSwitchChanged(this.context, this.state, this.state1, this.state2, this.state3, this.state4, value)

    companion object {
        @JvmStatic
        fun create(context: Context, state: MutableState<*>, state1: MutableState<*>, state2: MutableState<*>, state3: MutableState<*>, state4: MutableState<*>): SwitchChangedLambda =
            SwitchChangedLambda(context, state, state1, state2, state3, state4)
    }
}
