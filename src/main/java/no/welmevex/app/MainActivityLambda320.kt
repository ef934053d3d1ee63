package no.welmevex.app

import androidx.compose.runtime.MutableState

// Kompilert Compose-lambda (artefakt)
class MainActivityLambda320(
    private val `$gpsWarningState`: MutableState<*>,
) : Function0<Any> {
    /**
     * This pairs with MainActivityLambda318 and uses the same captured holder, but it takes the
     * dismiss path instead of confirm.
     */
    override fun invoke(): Any {
        return onGpsWarningDismiss(`$gpsWarningState`)
    }

    companion object {
        @JvmStatic
        fun create(`$gpsWarningState`: MutableState<*>): MainActivityLambda320 = MainActivityLambda320(`$gpsWarningState`)
    }
}
