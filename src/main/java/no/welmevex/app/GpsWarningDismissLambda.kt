package no.welmevex.app

import androidx.compose.runtime.MutableState

// Kompilert Compose-lambda (artefakt)
class GpsWarningDismissLambda(
    private val gpsWarningState: MutableState<*>,
) : Function0<Any> {
    /**
     * This pairs with GpsWarningConfirmLambda and uses the same captured holder, but it takes the
     * dismiss path instead of confirm.
     */
    override fun invoke(): Any {
        return onGpsWarningDismiss(gpsWarningState)
    }

    companion object {
        @JvmStatic
        fun create(gpsWarningState: MutableState<*>): GpsWarningDismissLambda = GpsWarningDismissLambda(gpsWarningState)
    }
}
