package no.welmevex.app

import androidx.compose.runtime.MutableState

/** The drive settings' Vehicle button ([MainActivityKtLambda300]): opens the vehicle dialog. */
fun mainActivityLambda300(state: MutableState<Any?>): Any? {
    state.value = true
    return null
}
