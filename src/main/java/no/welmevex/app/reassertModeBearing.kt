package no.welmevex.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/**
 * Puts the map back at the rotation mode's bearing, unless a manual rotation is sticky and
 * [force] is off. The map bearing and the reported bearing are both set, so the poller's drift
 * check is satisfied until the bearing changes again.
 */
fun reassertModeBearing(
    manualRotationSticky: MutableState<Boolean>,
    driveHud: MutableState<DriveHudState>,
    mapState: MutableState<MapRouteState>,
    bearingApplyEpoch: MutableIntState,
    force: Boolean = false,
) {
    if (manualRotationSticky.value && !force) return
    val target = modeTargetBearing(driveHud) ?: return
    mapState.value = mapState.value.copy(cameraBearing = target)
    bearingApplyEpoch.intValue++
    NaviMapTestHooks.lastCameraBearing = target
}
