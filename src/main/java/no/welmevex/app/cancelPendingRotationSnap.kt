package no.welmevex.app

import android.os.Handler
import androidx.compose.runtime.MutableState

/** Drops a queued snap-back to the mode bearing, so it cannot undo a newer rotation. */
fun cancelPendingRotationSnap(pendingRotationSnap: MutableState<Runnable?>, rotationSnapHandler: Handler) {
    pendingRotationSnap.value?.let { rotationSnapHandler.removeCallbacks(it) }
    pendingRotationSnap.value = null
}
