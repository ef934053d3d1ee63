/*
 * Tears down a Compose-hosted MapLibre MapView when its effect leaves composition. dispose first
 * clears the shared NaviMapTestHooks handlers. When deferral is set, it parks the view in
 * retainedMapViews; otherwise it detaches contours from any attached map and runs pause, stop and
 * destroy.
 */
package no.welmevex.app

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.MapView

/**
 * [MapView] disposer. Test hooks retain the map instead of destroying it.
 */
internal class CorridorMapViewDisposer(
    private val mapView: MapView,
    private val scope: androidx.compose.runtime.DisposableEffectScope,
    private val mapRef: MutableState<MapLibreMap?>,
) : DisposableEffectResult {
    override fun dispose() {
        // Clear test hooks first, also when test hooks defer destroy.
        NaviMapTestHooks.mapPauseHandler = null
        NaviMapTestHooks.mapViewTouch = null
        if (NaviMapTestHooks.deferMapViewDestroy) {
            NaviMapTestHooks.retainedMapViews.add(mapView)
        } else {
            val map = mapRef.value
            if (map != null) {
                MapterhornContours.detachBeforeTeardown(map)
            }
            // Each lifecycle call is wrapped separately, so one failing step still lets the later
            // ones run and dispose never throws.
            runCatching { mapView.onPause() }
            runCatching { mapView.onStop() }
            runCatching { mapView.onDestroy() }
        }
    }
}
