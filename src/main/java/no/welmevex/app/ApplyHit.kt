package no.welmevex.app

import android.location.Location
import androidx.compose.runtime.MutableState
import uniffi.navi.PlaceHit

/** At most this many via points. */
private const val MAX_VIAS = 4

/** A via this close to the hit is the same point, relabelled rather than added again. */
private const val SAME_VIA_M = 30f

/**
 * Puts a place hit into the route: as From, as To, or as a via point (a new one, at most
 * [MAX_VIAS]; one that stands where the last via is replaces it). A hit that is not [userSourced]
 * (a searched place rather than the user's own position) stops a From from following GPS. The
 * map marks the hit, and with [forceMapView] the camera also moves to it at zoom 12. When the hit
 * went to the waypoint the search field is on ([searchTarget]) the hit list closes and the query
 * shows the name (a via clears it for the next via); the status line tells what was set.
 * Returns false, with the reason in the status line, when the via list is full.
 */
fun applyHit(
    hit: PlaceHit,
    target: SearchTarget,
    forceMapView: Boolean,
    userSourced: Boolean,
    searchTarget: MutableState<SearchTarget>,
    fromPoint: MutableState<Waypoint?>,
    fromFollowsGps: MutableState<Boolean>,
    toPoint: MutableState<Waypoint?>,
    viaPoints: MutableState<List<Waypoint>>,
    status: MutableState<String>,
    mapState: MutableState<MapRouteState>,
    hits: MutableState<List<PlaceHit>>,
    query: MutableState<String>,
): Boolean {
    val wp = Waypoint(hit.name, hit.lat, hit.lon, street = hit.subArea.ifBlank { null })
    when (target) {
        SearchTarget.From -> {
            fromPoint.value = wp
            if (!userSourced) fromFollowsGps.value = false
        }
        SearchTarget.To -> toPoint.value = wp
        SearchTarget.Via -> {
            val vias = viaPoints.value
            val distance = FloatArray(1)
            vias.lastOrNull()?.let { Location.distanceBetween(it.lat, it.lon, hit.lat, hit.lon, distance) }
            viaPoints.value = when {
                vias.isNotEmpty() && distance[0] <= SAME_VIA_M -> vias.dropLast(1) + wp
                vias.size >= MAX_VIAS -> {
                    status.value = "At most $MAX_VIAS vias \u2014 remove one first"
                    return false
                }
                else -> vias + wp
            }
        }
    }
    val state = mapState.value
    val marked = state.copy(markerLat = hit.lat, markerLon = hit.lon, markerName = hit.name, layerEpoch = state.layerEpoch + 1)
    mapState.value = if (!forceMapView) {
        marked
    } else {
        NaviMapTestHooks.followGps = false
        marked.copy(cameraFollowUserPosition = false, cameraLat = hit.lat, cameraLon = hit.lon, cameraZoom = 12.0)
    }
    if (target == searchTarget.value) {
        hits.value = emptyList()
        query.value = if (target == SearchTarget.Via) "" else hit.name
    }
    status.value = if (target == SearchTarget.Via) {
        "Added via ${viaPoints.value.size}/$MAX_VIAS: ${hit.name}"
    } else {
        "Set ${target.name.lowercase()}: ${hit.name}"
    }
    return true
}
