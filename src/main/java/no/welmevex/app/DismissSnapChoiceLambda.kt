package no.welmevex.app

import androidx.compose.runtime.MutableState

class DismissSnapChoiceLambda(
    val flow: SnapChoiceFlow,
    val snapState: MutableState<*>
) : Function0<Unit> {
    /**
     * Every call passes the same captured flow and snapState to onSnapChoice.
     */
    override fun invoke(): Unit = onSnapChoice(flow, snapState)

    companion object {
        @JvmStatic
        fun create(flow: SnapChoiceFlow, snapState: MutableState<*>): DismissSnapChoiceLambda =
            DismissSnapChoiceLambda(flow, snapState)
    }
}
