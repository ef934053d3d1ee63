/*
 * Holds one state holder from construction and, on each no-argument call, passes it to
 * onCameraIdleReset and returns whatever that returns.
 */
package no.welmevex.app

import androidx.compose.runtime.MutableState

// Kompilert Compose-lambda (artefakt)
class CameraIdleResetLambda(
    private val cameraIdleSqState: MutableState<*>,
) : Function0<Any> {
    override fun invoke(): Any {
        return onCameraIdleReset(cameraIdleSqState)
    }

    companion object {
        @JvmStatic
        fun create(cameraIdleSqState: MutableState<*>): CameraIdleResetLambda = CameraIdleResetLambda(cameraIdleSqState)
    }
}
