package no.welmevex.app

import androidx.compose.runtime.MutableState

/** The drive settings' Close button ([MainActivityKtLambda307]): closes the panel. */
fun mainActivityLambda307(state: MutableState<Any?>): Any? {
    state.value = false
    return null
}
