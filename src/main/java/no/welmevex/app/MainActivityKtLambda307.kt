package no.welmevex.app

import androidx.compose.runtime.MutableState

/** Forwards a no-argument callback to [mainActivityLambda307]. */
class MainActivityKtLambda307(
    val state: MutableState<Any?>
) : Function0<Any?> {
    /**
     * Only the state holder is captured; the callee decides what to read or write.
     */
    override fun invoke(): Any? = mainActivityLambda307(state)

    companion object {
        @JvmStatic
        fun create(state: MutableState<Any?>): MainActivityKtLambda307 = MainActivityKtLambda307(state)
    }
}
