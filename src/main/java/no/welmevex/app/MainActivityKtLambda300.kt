package no.welmevex.app

import androidx.compose.runtime.MutableState

/** Forwards a no-argument callback to [mainActivityLambda300]. */
class MainActivityKtLambda300(
    val state: MutableState<Any?>
) : Function0<Any?> {
    /**
     * Passes the holder itself so the callee can read or replace its value.
     */
    override fun invoke(): Any? = mainActivityLambda300(state)

    companion object {
        @JvmStatic
        fun create(state: MutableState<Any?>): MainActivityKtLambda300 = MainActivityKtLambda300(state)
    }
}
