package no.welmevex.app

import androidx.compose.runtime.MutableState

/** The camera-idle counter starts again from 0 (CameraIdleResetLambda). */
fun onCameraIdleReset(cameraIdleSqState: MutableState<*>) {
    @Suppress("UNCHECKED_CAST")
    (cameraIdleSqState as MutableState<Int>).value = 0
}
