package no.welmevex.app

import androidx.compose.runtime.MutableState

/**
 * The bearing the committed rotation mode holds the map at: 0 for north-up, the course of the
 * fixes for travel-up and the device's compass heading for compass; null while that is unknown.
 */
fun modeTargetBearing(driveHud: MutableState<DriveHudState>): Double? =
    when (driveHud.value.rotationMode) {
        MapRotationMode.NorthUp -> 0.0
        MapRotationMode.TravelUp -> driveHud.value.courseDeg
        MapRotationMode.Compass -> NaviMapTestHooks.magneticHeadingDeg
    }
