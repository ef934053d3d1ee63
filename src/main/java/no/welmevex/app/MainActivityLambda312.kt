package no.welmevex.app

import androidx.compose.runtime.MutableState

// Kompilert Compose-lambda (artefakt)
class MainActivityLambda312(
    private val `$cameraIdleSqState`: MutableState<*>,
) : Function0<Any> {
    /**
     * The holder itself is captured, so each call works on its current value.
     */
    override fun invoke(): Any {
        return onCameraIdleReset(`$cameraIdleSqState`)
    }

    companion object {
        @JvmStatic
        fun create(`$cameraIdleSqState`: MutableState<*>): MainActivityLambda312 = MainActivityLambda312(`$cameraIdleSqState`)
    }
}
