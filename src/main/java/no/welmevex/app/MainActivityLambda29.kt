/*
 * Captures two mutable states as a no-argument callback that hands both, in constructor order, to
 * onStatePairAction.
 */
package no.welmevex.app

import androidx.compose.runtime.MutableState

class MainActivityLambda29(
    val state: MutableState<*>,
    val state1: MutableState<*>
) : Function0<Unit> {
    /**
     * Argument order matters: state goes first, state1 second.
     */
    override fun invoke(): Unit = onStatePairAction(state, state1)

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>, state1: MutableState<*>): MainActivityLambda29 =
            MainActivityLambda29(state, state1)
    }
}
