/*
 * Connects a map drape backend to Android touch handling and Compose state. handleDrapeTouch
 * tracks each press in shared Compose state, starts a long-press job that pauses GPS follow, and
 * forwards events to the map view. The job reads the same job, drag-active and offset states after
 * its delay, so that later events can abandon it. Mode changes from the backend, wired up in
 * makeDrapeEffect, are replayed on the handler's thread and may recentre on GPS.
 * latLonToScreenApprox inverts the backend's screen-to-coordinate mapping numerically.
 */
package no.welmevex.app

import android.os.Handler
import android.os.SystemClock
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicReference
import kotlin.math.abs
import kotlin.math.hypot

/**
 * Straight-line distance in pixels that a finger may move from the down point before the press
 * counts as a drag; a move of (20, 20) travels about 28.3 px and ends the press.
 */
private const val DRAPE_DRAG_MOVE_SLOP_PX = 28f

private fun readFlag(state: MutableState<Boolean>): Boolean = state.value

private fun writeFlag(
    state: MutableState<Boolean>,
    visible: Boolean,
) {
    state.value = visible
}

private fun readText(state: MutableState<String>): String = state.value

/**
 * Wires the backend's mode callback and the test hooks, then returns the backend's basemap result
 * as the effect's result.
 */
private fun makeDrapeEffect(
    backend: ComapsDrape.Backend,
    view: View,
    handler: Handler,
    routeRef: AtomicReference<MapRouteState>,
    lastModeRef: IntArray,
    suppressFollowUntilRef: LongArray,
    centerOnGpsRef: AtomicReference<() -> Unit>,
    scope: DisposableEffectScope,
): DisposableEffectResult {
    // Lets tests push motion events straight into the map view.
    NaviMapTestHooks.mapViewTouch = { event ->
        view.dispatchTouchEvent(event)
    }
    backend.setModeListener { mode ->
        onModeChanged(
            handler = handler,
            routeRef = routeRef,
            lastModeRef = lastModeRef,
            suppressFollowUntilRef = suppressFollowUntilRef,
            centerOnGpsRef = centerOnGpsRef,
            mode = mode,
        )
    }
    NaviMapTestHooks.drapeBasemapVisible = true
    return ComapsDrapeMapBasemapResult(backend)
}

private fun onModeChanged(
    handler: Handler,
    routeRef: AtomicReference<MapRouteState>,
    lastModeRef: IntArray,
    suppressFollowUntilRef: LongArray,
    centerOnGpsRef: AtomicReference<() -> Unit>,
    mode: Int,
) {
    // Posting runs the bookkeeping and any recentre on the handler's thread, in the order the
    // modes arrive.
    handler.post {
        Log.i(
            "ComapsDrapeMap",
            "my-position mode=$mode wantFollow=${routeRef.get().followGps}",
        )
        // A one-element array holds the latest mode so that it can be shared without a state
        // holder.
        lastModeRef[0] = mode
        // Recentres only when the mode is 2, the elapsedRealtime deadline has passed and the route
        // still wants follow; with the deadline at 5000, a mode-2 report at 4999 is ignored.
        val shouldFollowGps =
            mode == 2 &&
                SystemClock.elapsedRealtime() > suppressFollowUntilRef[0] &&
                routeRef.get().followGps
        // The test hook blocks recentring even when every other condition holds.
        if (shouldFollowGps && !NaviMapTestHooks.disableGpsFollow) {
            centerOnGpsRef.get()()
        }
    }
}

private fun readOffsets(state: MutableState<List<Pair<Offset, Boolean>>>): List<Pair<Offset, Boolean>> = state.value

private fun readJob(state: MutableState<Job?>): Job? = state.value

private fun readDragOffset(state: MutableFloatState): Float = state.floatValue

private fun readDownX(state: MutableFloatState): Float = state.floatValue

private fun readDownY(state: MutableFloatState): Float = state.floatValue

private fun setDownX(state: MutableFloatState, x: Float) {
    state.floatValue = x
}

private fun setDownY(state: MutableFloatState, y: Float) {
    state.floatValue = y
}

private fun setDragOffset(state: MutableFloatState, offset: Float) {
    state.floatValue = offset
}

private fun writeJob(state: MutableState<Job?>, job: Job?) {
    state.value = job
}

/**
 * Runs while a finger rests on the drape within the drag slop. Once it has rested for the long-press
 * time, GPS follow is paused (free mode) so the map holds still under the press, and the drag
 * offset records how far the press lies from the view centre.
 */
private suspend fun drapeTouchFollow(
    backend: ComapsDrape.Backend,
    downX: Float,
    downY: Float,
    view: View,
    dragOffsetRef: MutableFloatState,
    routeRef: AtomicReference<MapRouteState>,
    dragActiveRef: MutableState<Boolean>,
    followJobRef: MutableState<Job?>,
) {
    // Cancelling the job during this wait throws inside delay, so the rest never runs.
    delay(ViewConfiguration.getLongPressTimeout().toLong())
    // Up, cancel, extra-pointer and large-move events clear these states, so a press that ended
    // just as the delay returned does nothing.
    if (!readDragActive(dragActiveRef) || readJob(followJobRef) == null) return
    // Switches to free mode only while the route follows GPS.
    if (routeRef.get().followGps) backend.setFollowMode(ComapsDrape.Follow.FREE)
    // Distance from the press to the view centre; a press at (100, 200) in a 400×800 view gives
    // hypot(-100, -200) ≈ 223.6.
    setDragOffset(dragOffsetRef, hypot(downX - view.width / 2f, downY - view.height / 2f))
}

private fun readDragActive(state: MutableState<Boolean>): Boolean = state.value

internal fun writeDragActive(
    state: MutableState<Boolean>,
    active: Boolean,
) {
    state.value = active
}

/**
 * Returns true for every event and forwards most of them to view after updating the shared press
 * state; during a tracked press, moves within the slop are swallowed, so the map does not pan
 * under a resting finger.
 */
private fun handleDrapeTouch(
    scope: CoroutineScope,
    view: View,
    followJobRef: MutableState<Job?>,
    dragActiveRef: MutableState<Boolean>,
    downXRef: MutableFloatState,
    downYRef: MutableFloatState,
    dragOffsetRef: MutableFloatState,
    backend: ComapsDrape.Backend,
    routeRef: AtomicReference<MapRouteState>,
    motionEvent: MotionEvent,
): Boolean {
    when (motionEvent.actionMasked) {
        MotionEvent.ACTION_DOWN -> {
            // A new press cancels any job left from the previous gesture before a new one replaces
            // it.
            followJobRef.value?.cancel()
            writeDragActive(dragActiveRef, true)
            setDownX(downXRef, motionEvent.x)
            setDownY(downYRef, motionEvent.y)
            setDragOffset(dragOffsetRef, 0f)
            val downX = motionEvent.x
            val downY = motionEvent.y
            // The job reference stays set after drapeTouchFollow returns, so moves keep going
            // through the slop check until the press ends.
            writeJob(
                followJobRef,
                scope.launch {
                    drapeTouchFollow(
                        backend = backend,
                        downX = downX,
                        downY = downY,
                        view = view,
                        dragOffsetRef = dragOffsetRef,
                        routeRef = routeRef,
                        dragActiveRef = dragActiveRef,
                        followJobRef = followJobRef,
                    )
                },
            )
            view.dispatchTouchEvent(motionEvent)
        }
        MotionEvent.ACTION_MOVE -> {
            // When no press is tracked, the move passes straight to the view.
            if (!readDragActive(dragActiveRef) || followJobRef.value == null) {
                view.dispatchTouchEvent(motionEvent)
            } else {
                // Measured from the down point, so slow drift past the slop also ends the press.
                val travel =
                    hypot(
                        (motionEvent.x - readDownX(downXRef)).toDouble(),
                        (motionEvent.y - readDownY(downYRef)).toDouble(),
                    ).toFloat()
                // Past the slop the press becomes an ordinary drag: tracking stops, and this move
                // and later ones reach the view.
                if (travel > DRAPE_DRAG_MOVE_SLOP_PX) {
                    followJobRef.value?.cancel()
                    writeJob(followJobRef, null)
                    writeDragActive(dragActiveRef, false)
                    setDragOffset(dragOffsetRef, 0f)
                    view.dispatchTouchEvent(motionEvent)
                }
            }
        }
        // Ending the gesture clears all press state, so no pending job can pause follow
        // afterwards.
        MotionEvent.ACTION_UP,
        MotionEvent.ACTION_CANCEL,
        -> {
            followJobRef.value?.cancel()
            writeJob(followJobRef, null)
            writeDragActive(dragActiveRef, false)
            setDragOffset(dragOffsetRef, 0f)
            view.dispatchTouchEvent(motionEvent)
        }
        // A second finger drops long-press tracking, and the view receives the multi-touch events.
        MotionEvent.ACTION_POINTER_DOWN,
        MotionEvent.ACTION_POINTER_UP,
        -> {
            followJobRef.value?.cancel()
            writeJob(followJobRef, null)
            writeDragActive(dragActiveRef, false)
            setDragOffset(dragOffsetRef, 0f)
            view.dispatchTouchEvent(motionEvent)
        }
        else -> view.dispatchTouchEvent(motionEvent)
    }
    return true
}

// Newton iteration on screenToLatLon, using a finite-difference Jacobian.
fun latLonToScreenApprox(
    backend: ComapsDrape.Backend,
    lat: Double,
    lon: Double,
): Offset? {
    // Returns null when there is no camera, a side is under 2 px, any probe fails or the guess
    // leaves the allowed area.
    val camera = backend.camera() ?: return null
    val width = camera.widthPx.toFloat()
    val height = camera.heightPx.toFloat()
    if (width < 2f || height < 2f) return null
    // Starts from the view centre, for example (540, 960) for a 1080×1920 camera.
    var screenX = width * 0.5f
    var screenY = height * 0.5f
    // Always runs ten steps, with no early exit on convergence.
    repeat(10) {
        val here = backend.screenToLatLon(screenX, screenY) ?: return null
        // Probes 8 px right and 8 px down; pairs are read as (lat, lon).
        val dxTest = 8f
        val dyTest = 8f
        val rightXtest = backend.screenToLatLon(screenX + dxTest, screenY) ?: return null
        val rightYtest = backend.screenToLatLon(screenX, screenY + dyTest) ?: return null
        // j11 and j12 are longitude change per pixel along x and y, and j21 and j22 are latitude
        // change per pixel along x and y.
        val j11 = (rightXtest.second - here.second) / dxTest.toDouble()
        val j12 = (rightYtest.second - here.second) / dxTest.toDouble()
        val j21 = (rightXtest.first - here.first) / dyTest.toDouble()
        val j22 = (rightYtest.first - here.first) / dyTest.toDouble()
        val det = j11 * j22 - j12 * j21
        // A near-singular Jacobian cannot be inverted, so the current guess is returned as it
        // stands.
        if (abs(det) < 1e-18) return Offset(screenX, screenY)
        val residualLon = lon - here.second
        val residualLat = lat - here.first
        // Solves J·(dx, dy) = (residual lon, residual lat) by Cramer's rule and steps by the
        // result.
        screenX = (screenX + (j22 * residualLon - j12 * residualLat) / det).toFloat()
        screenY = (screenY + (j11 * residualLat - j21 * residualLon) / det).toFloat()
        // The negated comparisons also reject NaN, and the bounds allow one view size of slack on
        // each side, such as x from -1080 to 2160 for width 1080.
        if (!(screenX <= width * 2f) || !(-width <= screenX) || !(screenY <= height * 2f) || !(-height <= screenY)) return null
    }
    // Only a point inside the view counts, so an off-screen target yields null even after
    // converging.
    return if (screenX in 0f..width && screenY in 0f..height) Offset(screenX, screenY) else null
}
