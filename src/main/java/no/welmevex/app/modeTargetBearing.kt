package no.welmevex.app

import androidx.compose.runtime.MutableState

/**
 * The bearing the committed rotation mode holds the map at: 0 for north-up; null for travel-up
 * and compass, whose bearing follows the heading fix by fix.
 */
fun modeTargetBearing(driveHud: MutableState<DriveHudState>): Double? =
    when (driveHud.value.rotationMode) {
        MapRotationMode.NorthUp -> 0.0
        MapRotationMode.TravelUp, MapRotationMode.Compass -> null
    }
