package no.welmevex.app

import androidx.compose.runtime.MutableState

/**
 * The region id (a Geofabrik path such as "europe/norway") of the place the map's camera shows,
 * which the offline search favours; empty while the camera is unset (null, not finite or at
 * exactly 0,0) or over no known region.
 */
fun visibleSearchRegion(mapState: MutableState<MapRouteState>): String {
    val lat = mapState.value.cameraLat
    val lon = mapState.value.cameraLon
    if (lat == null || lon == null || !lat.isFinite() || !lon.isFinite() || (lat == 0.0 && lon == 0.0)) return ""
    return runCatching { RegionCoverage.suggestGeofabrikPath(lat, lon) }.getOrNull().orEmpty()
}
