package no.welmevex.app

import androidx.compose.runtime.MutableState

class MainActivityLambda28(
    val flow: SnapChoiceFlow,
    val state: MutableState<*>
) : Function0<Unit> {
    /**
     * Every call passes the same captured flow and state to onSnapChoice.
     */
    override fun invoke(): Unit = onSnapChoice(flow, state)

    companion object {
        @JvmStatic
        fun create(flow: SnapChoiceFlow, state: MutableState<*>): MainActivityLambda28 =
            MainActivityLambda28(flow, state)
    }
}
