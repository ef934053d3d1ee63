package no.welmevex.app

import androidx.compose.runtime.MutableState

// Kompilert Compose-lambda (artefakt)
class GpsWarningConfirmLambda(
    private val gpsWarningState: MutableState<*>,
) : Function0<Any> {
    /**
     * This captures only the warning state. GpsWarningDismissLambda shares that holder but calls the
     * dismiss function instead.
     */
    override fun invoke(): Any {
        return onGpsWarningConfirm(gpsWarningState)
    }

    companion object {
        @JvmStatic
        fun create(gpsWarningState: MutableState<*>): GpsWarningConfirmLambda = GpsWarningConfirmLambda(gpsWarningState)
    }
}
