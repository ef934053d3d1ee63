package no.welmevex.app

import android.os.Handler
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/**
 * A finished manual rotation to [bearingDeg]: with snap-back on, the mode bearing returns after
 * [ROTATION_SNAP_BACK_MS] (one queued snap at a time); with it off, the manual bearing sticks
 * until the mode is chosen again.
 */
fun onManualRotateEnded(
    rotationSnapHandler: Handler,
    mapState: MutableState<MapRouteState>,
    pendingRotationSnap: MutableState<Runnable?>,
    driveHud: MutableState<DriveHudState>,
    manualRotationSticky: MutableState<Boolean>,
    bearingApplyEpoch: MutableIntState,
    bearingDeg: Double,
) {
    NaviMapTestHooks.lastCameraBearing = bearingDeg
    cancelPendingRotationSnap(pendingRotationSnap, rotationSnapHandler)
    if (!driveHud.value.snapRotationBackToMode) {
        manualRotationSticky.value = true
        return
    }
    manualRotationSticky.value = false
    val snap = object : Runnable {
        override fun run() {
            if (pendingRotationSnap.value !== this) return
            pendingRotationSnap.value = null
            reassertModeBearing(manualRotationSticky, driveHud, mapState, bearingApplyEpoch, force = true)
        }
    }
    pendingRotationSnap.value = snap
    rotationSnapHandler.postDelayed(snap, ROTATION_SNAP_BACK_MS)
}

const val ROTATION_SNAP_BACK_MS = 5_000L
