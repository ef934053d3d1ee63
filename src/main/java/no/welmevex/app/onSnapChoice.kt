package no.welmevex.app

import androidx.compose.runtime.MutableState

/**
 * Cancel or a dismissal in the snap dialog (DismissSnapChoiceLambda): [flow] goes back to idle and
 * [snapState] with it, which closes the dialog.
 */
fun onSnapChoice(flow: SnapChoiceFlow, snapState: MutableState<*>) {
    flow.dismiss()
    @Suppress("UNCHECKED_CAST")
    (snapState as MutableState<SnapChoiceFlow.State>).value = flow.state
}
