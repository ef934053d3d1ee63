package no.welmevex.app

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import java.io.File
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import org.json.JSONArray
import uniffi.navi.CorridorRouteResult
import uniffi.navi.FfiSavedRoute
import uniffi.navi.TravelProfile
import uniffi.navi.campingPluginSetNavContext

/**
 * Makes a planned route the active one: its line, turns and samples go to the map and to a new
 * progress tracker (off-route counting starts over and the route counts as not yet joined), the
 * HUD gets its ETA and time to the next break, and the status sums it up. A plan that did not
 * pass leaves the current route as it is and shows the planner's reason. A pending GPX export
 * belonged to the previous route and is dropped.
 */
internal fun applyPlannedRoute(
    route: CorridorRouteResult,
    dataDir: File,
    deviceLocaleTag: String,
    context: Context,
    progressTrackerRef: AtomicReference<RouteProgressTracker?>,
    offRouteCoordinator: OffRouteCoordinator,
    routeNotJoinedRef: AtomicBoolean,
    fromPoint: MutableState<Waypoint?>,
    fromFollowsGps: MutableState<Boolean>,
    viaPoints: MutableState<List<Waypoint>>,
    toPoint: MutableState<Waypoint?>,
    mapState: MutableState<MapRouteState>,
    packManeuversJson: MutableState<String?>,
    packSimSamplesJson: MutableState<String?>,
    selectedGeofabrikPath: MutableState<String?>,
    routePlanStats: MutableState<RoutePlanStats?>,
    routeSamples: MutableState<List<RouteSimSample>>,
    schoolPoisJson: MutableState<String?>,
    routeSchoolPoisJson: MutableState<String?>,
    routeManeuvers: MutableState<List<RouteManeuver>>,
    profile: MutableState<TravelProfile>,
    showHikingReroutePrompt: MutableState<Boolean>,
    recalculatingRoute: MutableState<Boolean>,
    lastViaToastIndex: MutableIntState,
    graphFerryEdges: MutableState<Int>,
    driveHud: MutableState<DriveHudState>,
    status: MutableState<String>,
    drivingHoursSinceBreak: MutableDoubleState,
    pendingGpxExportRouteId: MutableState<String?>,
    createGpxLauncher: ManagedActivityResultLauncher<String, Uri>,
    savedRoutes: MutableState<List<FfiSavedRoute>>,
    pendingGpxExportFileName: MutableState<String?>,
    pendingGpxExportText: MutableState<String?>,
) {
    recalculatingRoute.value = false
    if (!route.report.contains("PASS") || route.routePolyline.isBlank()) {
        Log.w(TAG_ROUTE_APPLY, "plan not applied: ${route.report.take(200)}")
        status.value = userFacingStatus(route.report.ifBlank { "Route planning failed" })
        return
    }
    val samples = parseRouteSimSamples(route.simSamplesJson)
    val maneuvers = RouteManeuver.parseList(route.maneuversJson)
    routeSamples.value = samples
    routeManeuvers.value = maneuvers
    packManeuversJson.value = route.maneuversJson
    packSimSamplesJson.value = route.simSamplesJson
    progressTrackerRef.set(RouteProgressTracker(samples, maneuvers))
    offRouteCoordinator.reset()
    routeNotJoinedRef.set(true)
    lastViaToastIndex.intValue = -1
    graphFerryEdges.value = maneuvers.count { it.isFerry }
    showHikingReroutePrompt.value = false
    val from = fromPoint.value
    val to = toPoint.value
    mapState.value = mapState.value.copy(
        polyline = route.routePolyline,
        routeSegmentsJson = route.routeSegmentsJson,
        poiLat = route.poiLat,
        poiLon = route.poiLon,
        poiName = route.poiName,
        startLat = from?.lat ?: samples.firstOrNull()?.lat ?: 0.0,
        startLon = from?.lon ?: samples.firstOrNull()?.lon ?: 0.0,
        startName = if (fromFollowsGps.value) "" else from?.name.orEmpty(),
        viaPoints = viaPoints.value,
        endLat = to?.lat ?: samples.lastOrNull()?.lat ?: 0.0,
        endLon = to?.lon ?: samples.lastOrNull()?.lon ?: 0.0,
        endName = to?.name.orEmpty(),
        layerEpoch = mapState.value.layerEpoch + 1,
    )
    // The camping plugin suggests overnight spots along the route's line ("lon,lat;...", handed
    // on as [lat, lon] pairs).
    val line = route.routePolyline.split(';').mapNotNull { pair ->
        pair.split(',').mapNotNull(String::toDoubleOrNull).takeIf { it.size == 2 }?.let { JSONArray(listOf(it[1], it[0])) }
    }
    runCatching { campingPluginSetNavContext(JSONArray(line).toString(), mapState.value.endLat, mapState.value.endLon, profile.value, false) }
    routePlanStats.value = RoutePlanStats(
        distanceKm = route.distanceKm,
        etaMinutes = route.etaMinutes,
        cacheHit = route.cacheHit,
        coldBuildS = route.coldBuildS,
        warmLoadS = route.warmLoadS,
        searchExpansions = route.searchExpansions.toLong(),
        terminateReason = route.searchTerminateReason,
    )
    // School zones are warned about only along this route.
    routeSchoolPoisJson.value = schoolPoisJson.value
    val minutesToBreak = if (driveHud.value.breakRemindersEnabled) {
        minutesUntilNextBreak(
            breakIntervalHoursForProfile(dataDir.absolutePath, profile.value),
            drivingHoursSinceBreak.doubleValue,
        ).coerceAtLeast(0.0)
    } else {
        null
    }
    driveHud.value = driveHud.value.copy(
        tripEtaMinutes = route.etaMinutes,
        minutesToBreak = minutesToBreak,
        // Until the first fix, the first turn after the departure counts from the route start.
        distanceToTurnKm = maneuvers.firstOrNull { it.cumM > 0.0 }?.cumM?.div(1000.0),
    )
    pendingGpxExportRouteId.value = null
    pendingGpxExportFileName.value = null
    pendingGpxExportText.value = null
    LocationDiagnostics.logRoute(System.currentTimeMillis(), samples, fromFollowsGps.value, true)
    NaviMapTestHooks.lastRoutePolyline = route.routePolyline
    NaviMapTestHooks.lastSimSamplesJson = route.simSamplesJson
    status.value = String.format(Locale.US, "Route: %.1f km, %.0f min", route.distanceKm, route.etaMinutes)
}

private const val TAG_ROUTE_APPLY = "NaviRoute"
