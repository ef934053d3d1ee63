/*
 * Wraps launchSnapChoice as a no-argument function object over a snap choice flow, a coroutine
 * scope and two state holders; invoke runs the call with them and returns Unit.
 */
package no.welmevex.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class RequestSnapToRoadLambda(
    val flow: SnapChoiceFlow,
    val scope: CoroutineScope,
    val snapState: MutableState<*>,
    val profileState: MutableState<*>
) : Function0<Unit> {
    override fun invoke(): Unit = launchSnapChoice(flow, scope, snapState, profileState)

    companion object {
        @JvmStatic
        fun create(flow: SnapChoiceFlow, scope: CoroutineScope, snapState: MutableState<*>, profileState: MutableState<*>): RequestSnapToRoadLambda =
            RequestSnapToRoadLambda(flow, scope, snapState, profileState)
    }
}
