package no.welmevex.app

import androidx.compose.runtime.MutableState

/** The camera-idle counter starts again from 0 (MainActivityLambda312). */
fun onCameraIdleReset(cameraIdleSqState: MutableState<*>) {
    @Suppress("UNCHECKED_CAST")
    (cameraIdleSqState as MutableState<Int>).value = 0
}
