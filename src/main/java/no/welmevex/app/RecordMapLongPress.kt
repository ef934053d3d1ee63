/*
 * Makes a long-pressed point the pending mark and centres the camera on it with GPS following off,
 * then updates test hooks and status.
 */
package no.welmevex.app

import androidx.compose.runtime.MutableState

internal fun recordMapLongPress(
    lat: Double,
    lon: Double,
    name: String,
    kind: String,
    mapMarkPending: MutableState<MapMarkPending?>,
    mapState: MutableState<MapRouteState>,
    status: MutableState<String>,
) {
    mapMarkPending.value = MapMarkPending(lat = lat, lon = lon, name = name, kind = kind)
    // layerEpoch is incremented, for example from 4 to 5, so the new state differs even when the
    // same point is pressed twice.
    mapState.value = mapState.value.copy(
        markLat = lat,
        markLon = lon,
        markLabel = name,
        followGps = false,
        cameraLat = lat,
        cameraLon = lon,
        layerEpoch = mapState.value.layerEpoch + 1,
    )
    // The test hook copy of followGps is kept in step with the map state.
    NaviMapTestHooks.followGps = false
    NaviMapTestHooks.lastMapLongPressLat = lat
    NaviMapTestHooks.lastMapLongPressLon = lon
    NaviMapTestHooks.mapLongPressCount += 1
    status.value = "Marked: $name"
}
