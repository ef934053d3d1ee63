package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableState
import org.json.JSONObject
import uniffi.navi.catPluginSetPosition
import uniffi.navi.catPluginStatusJson

/**
 * Brings the CAT sheet's state up to date with the plugin: moves the plugin to the map's
 * position (the GPS fix, else the camera), so that it picks the repeaters near it, then reads
 * its status back: the connection, the nearby repeaters with their networks, and the folder
 * repeater files are dropped into.
 */
internal fun refreshCatUi(
    context: Context,
    catUi: MutableState<CatUiState>,
    mapState: MutableState<MapRouteState>,
) {
    val map = mapState.value
    // 0,0 means no fix; without one the camera's target stands in, when it has one.
    val position = if (map.gpsLat != 0.0 || map.gpsLon != 0.0) {
        map.gpsLat to map.gpsLon
    } else {
        map.cameraLat?.let { lat -> map.cameraLon?.let { lon -> lat to lon } }
    }
    position?.let { (lat, lon) -> catPluginSetPosition(lat, lon) }
    val statusJson = catPluginStatusJson()
    // A status without a nearby list shows no repeaters.
    val nearbyJson = runCatching { JSONObject(statusJson).optJSONArray("nearby")?.toString() }.getOrNull() ?: "[]"
    catUi.value = catUi.value.copy(
        statusJson = statusJson,
        nearbyJson = nearbyJson,
        networkNames = networkNamesFromNearby(nearbyJson),
        repeaterDropPath = CatBootstrap.repeaterDropDir(context).absolutePath,
    )
}
