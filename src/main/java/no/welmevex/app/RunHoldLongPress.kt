package no.welmevex.app

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

private const val HOLD_MS = 4000L

private const val TICK_MS = 16L

/**
 * Long press by hold-still: ticks the progress ring every [TICK_MS], fires
 * [onLongPressRef]`(lat, lon)` after [HOLD_MS] and dispatches a synthetic
 * CANCEL into the view.
 */
internal suspend fun CoroutineScope.runHoldLongPress(
    backend: ComapsDrape.Backend,
    sx: Float,
    sy: Float,
    view: View,
    holdProgress: MutableFloatState,
    onLongPressRef: AtomicReference<(Double, Double) -> Unit>,
    holdActive: MutableState<Boolean>,
    holdJob: MutableState<Job?>,
) {
    // The uptime clock does not jump when the wall clock is changed.
    val startUptime = SystemClock.uptimeMillis()
    // If the job is cancelled before HOLD_MS, the loop exits without firing and without resetting
    // the progress.
    while (isActive) {
        val elapsed = SystemClock.uptimeMillis() - startUptime
        // For example, 2000 ms elapsed gives 0.5. The value stays at 1 from 4000 ms on.
        holdProgress.floatValue = (elapsed / HOLD_MS.toFloat()).coerceIn(0f, 1f)
        if (elapsed < HOLD_MS) {
            delay(TICK_MS)
            continue
        }
        // Skip the callback when the point can't be converted to map coordinates.
        backend.screenToLatLon(sx, sy)?.let { (lat, lon) -> onLongPressRef.get()(lat, lon) }
        val now = SystemClock.uptimeMillis()
        // The synthetic CANCEL ends the gesture the view is tracking, so the lifted finger isn't
        // also handled as a tap or drag.
        val cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, sx, sy, 0)
        view.dispatchTouchEvent(cancel)
        cancel.recycle()
        // Resetting these means the next press starts from zero with no stale job.
        holdActive.value = false
        holdProgress.floatValue = 0f
        holdJob.value = null
        break
    }
}
