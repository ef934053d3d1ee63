package no.welmevex.app

import androidx.compose.runtime.MutableState
import uniffi.navi.PlaceHit

/**
 * Puts a marked place (a long-press mark, or a saved place in the same form) into the route as
 * [target] through [applyHit], as a chosen hit does, and closes the long-press sheet. The lambda
 * classes hand their states over untyped (as `MutableState<*>`), so they are cast back here, in the
 * order of applyHit's own parameters, with the sheet's pending mark last.
 */
@Suppress("UNCHECKED_CAST")
internal fun applyMarkAsWaypoint(
    mark: MapMarkPending,
    target: SearchTarget,
    searchTarget: MutableState<*>,
    fromPoint: MutableState<*>,
    fromFollowsGps: MutableState<*>,
    toPoint: MutableState<*>,
    viaPoints: MutableState<*>,
    status: MutableState<*>,
    mapState: MutableState<*>,
    hits: MutableState<*>,
    query: MutableState<*>,
    mapMarkPending: MutableState<*>,
) {
    val hit = PlaceHit(osmId = 0L, name = mark.name, kind = mark.kind, lat = mark.lat, lon = mark.lon, subArea = "", municipality = "", regionId = "")
    // The mark is where the camera already is, so the map view is not forced; a marked start is a
    // chosen point, not the user's position, so From stops following GPS.
    applyHit(
        hit, target, forceMapView = false, userSourced = false,
        searchTarget as MutableState<SearchTarget>,
        fromPoint as MutableState<Waypoint?>,
        fromFollowsGps as MutableState<Boolean>,
        toPoint as MutableState<Waypoint?>,
        viaPoints as MutableState<List<Waypoint>>,
        status as MutableState<String>,
        mapState as MutableState<MapRouteState>,
        hits as MutableState<List<PlaceHit>>,
        query as MutableState<String>,
    )
    (mapMarkPending as MutableState<MapMarkPending?>).value = null
}
