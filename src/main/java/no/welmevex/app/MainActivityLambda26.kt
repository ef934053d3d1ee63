package no.welmevex.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class MainActivityLambda26(
    val flow: SnapChoiceFlow,
    val scope: CoroutineScope,
    val state: MutableState<*>,
    val state1: MutableState<*>
) : Function0<Unit> {
    /**
     * The scope is stored as passed in. No scope is created here, so its lifetime is the caller's.
     */
    override fun invoke(): Unit = launchSnapChoice(flow, scope, state, state1)

    companion object {
        @JvmStatic
        fun create(flow: SnapChoiceFlow, scope: CoroutineScope, state: MutableState<*>, state1: MutableState<*>): MainActivityLambda26 =
            MainActivityLambda26(flow, scope, state, state1)
    }
}
