package no.welmevex.app

import androidx.compose.runtime.MutableState

/**
 * Records a map long-press as a pending mark, points the map state at the
 * marked location, stops GPS following, and sets the status line.
 */
internal fun markLongPress(
    lat: Double,
    lon: Double,
    name: String,
    kind: String,
    markPending: MutableState<MapMarkPending?>,
    mapState: MutableState<MapRouteState>,
    status: MutableState<String>,
) {
    markPending.value = MapMarkPending(lat = lat, lon = lon, name = name, kind = kind)
    // One past the current epoch, so each long-press yields a new layerEpoch even when the same
    // spot is marked again.
    val epoch = mapState.value.layerEpoch + 1
    mapState.value =
        mapState.value.copy(
            layerEpoch = epoch,
            cursorLat = lat,
            cursorLon = lon,
            cursorName = name,
            followGps = false,
            cursorPlat = lat,
            cursorPlon = lon,
        )
    // Test hooks mirror the follow-off and coordinates; the count rises once per call.
    NaviMapTestHooks.followGps = false
    NaviMapTestHooks.lastMapLongPressLat = lat
    NaviMapTestHooks.lastMapLongPressLon = lon
    NaviMapTestHooks.mapLongPressCount++
    status.value = "Marked: $name"
}
