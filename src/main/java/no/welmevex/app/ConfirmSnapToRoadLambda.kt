package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

class ConfirmSnapToRoadLambda(
    val flow: SnapChoiceFlow,
    val snapState: MutableState<*>,
    val context: Context,
    val fromState: MutableState<*>,
    val toState: MutableState<*>,
    val planRequest: MutableIntState
) : Function0<Unit> {
    /**
     * Context sits between snapState and fromState, not first as in most of these classes. planRequest is the
     * only MutableIntState and goes last.
     */
    override fun invoke(): Unit = onSnapChoiceWithContext(flow, snapState, context, fromState, toState, planRequest)

    companion object {
        @JvmStatic
        fun create(flow: SnapChoiceFlow, snapState: MutableState<*>, context: Context, fromState: MutableState<*>, toState: MutableState<*>, planRequest: MutableIntState): ConfirmSnapToRoadLambda =
            ConfirmSnapToRoadLambda(flow, snapState, context, fromState, toState, planRequest)
    }
}
