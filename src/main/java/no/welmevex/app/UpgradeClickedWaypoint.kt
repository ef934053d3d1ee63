/*
 * Turns a GPS fix into a named waypoint. The label lookup runs in the caller's context, then every
 * read and write of the shared Compose states happens on the main dispatcher. The slot chosen by
 * target is read inside that block, so the decision sees its value after the lookup, not before. A
 * new PlaceHit built from the fix goes to applyHit, which updates the waypoints, status, map and
 * search states.
 */
package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import uniffi.navi.PlaceHit

// Resolves a label for a GPS fix and, on the main thread, replaces the
// clicked waypoint with it when gpsWaypointShouldUpgrade allows.

suspend fun upgradeClickedWaypoint(
    onlinePlaceSearchEnabled: MutableState<Boolean>,
    context: Context,
    target: SearchTarget,
    fixLat: Double,
    fixLon: Double,
    fromPoint: MutableState<Waypoint?>,
    toPoint: MutableState<Waypoint?>,
    viaPoints: MutableState<List<Waypoint>>,
    searchTarget: MutableState<SearchTarget>,
    fromFollowsGps: MutableState<Boolean>,
    status: MutableState<String>,
    mapState: MutableState<MapRouteState>,
    hits: MutableState<List<PlaceHit>>,
    query: MutableState<String>
) {
    // The lookup yields a label and a kind string, and both feed the upgrade check and the kind
    // mapping below.
    val (resolved, resolvedKind) = resolveLabelAt(
        onlinePlaceSearchEnabled,
        context,
        fixLat,
        fixLon
    )
    withContext(Dispatchers.Main) {
        val current =
            when (target) {
                SearchTarget.From -> fromPoint.value
                SearchTarget.To -> toPoint.value
                // Only the last via point is compared; an empty list gives null.
                SearchTarget.Via -> viaPoints.value.lastOrNull()
            }
        // Because current may be null, the check takes nullable coordinates and name.
        if (!gpsWaypointShouldUpgrade(
                currentLat = current?.lat,
                currentLon = current?.lon,
                currentName = current?.name,
                fixLat = fixLat,
                fixLon = fixLon,
                resolved = resolved,
                resolvedKind = resolvedKind
            )
        ) {
            return@withContext
        }
        // Map-origin kinds become their GPS counterparts, so "map-mark" turns into "gps"; any
        // other kind passes through unchanged.
        val upgradedKind =
            when (resolvedKind) {
                "map-resolved" -> "gps-resolved"
                "map-mark" -> "gps"
                else -> resolvedKind
            }
        // The hit gets id 0 and empty trailing strings; Via forces the map view, and only From
        // counts as user-sourced.
        applyHit(
            PlaceHit(0, resolved, upgradedKind, fixLat, fixLon, "", "", ""),
            target,
            forceMapView = target == SearchTarget.Via,
            userSourced = target == SearchTarget.From,
            searchTarget = searchTarget,
            fromPoint = fromPoint,
            fromFollowsGps = fromFollowsGps,
            toPoint = toPoint,
            viaPoints = viaPoints,
            status = status,
            mapState = mapState,
            hits = hits,
            query = query
        )
    }
}
