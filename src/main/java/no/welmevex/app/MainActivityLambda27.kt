package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

class MainActivityLambda27(
    val flow: SnapChoiceFlow,
    val state: MutableState<*>,
    val context: Context,
    val state1: MutableState<*>,
    val state2: MutableState<*>,
    val state3: MutableIntState
) : Function0<Unit> {
    /**
     * Context sits between state and state1, not first as in most of these classes. state3 is the
     * only MutableIntState and goes last.
     */
    override fun invoke(): Unit = onSnapChoiceWithContext(flow, state, context, state1, state2, state3)

    companion object {
        @JvmStatic
        fun create(flow: SnapChoiceFlow, state: MutableState<*>, context: Context, state1: MutableState<*>, state2: MutableState<*>, state3: MutableIntState): MainActivityLambda27 =
            MainActivityLambda27(flow, state, context, state1, state2, state3)
    }
}
