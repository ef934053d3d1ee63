/*
 * Replans from a given position in a coroutine on the caller's scope, and keeps the running job in
 * rerouteJob so that the next call can cancel it. The progress and status states are raised before
 * launch, planning runs on Dispatchers.IO, and the outcome goes one of two ways. A success is
 * handed with most of the screen's state to applyPlannedRoute, which this function only forwards.
 * A failure clears recalculatingRoute and reports its reason, unless it was a cancellation.
 */
package no.welmevex.app

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import uniffi.navi.FfiSavedRoute
import uniffi.navi.TravelProfile

/**
 * Plans again from ([fromLat], [fromLon]) to the destination through the vias not yet reached,
 * off the main thread, and applies the new route when it passes: on the map engine's session
 * when [rerouteOnMwm] says so, else through the same planner choice as Plan, with the place
 * index's name for the new start. A reroute still running is cancelled first. Without a
 * destination nothing is planned.
 */
internal fun startRerouteFromCurrent(
    planAbort: AtomicBoolean,
    scope: CoroutineScope,
    recalculatingRoute: MutableState<Boolean>,
    planningRoute: MutableState<Boolean>,
    toPoint: MutableState<Waypoint?>,
    mapState: MutableState<MapRouteState>,
    viaPoints: MutableState<List<Waypoint>>,
    rerouteJob: MutableState<Job?>,
    offRouteCoordinator: OffRouteCoordinator,
    context: Context,
    routePlanProgress: MutableState<String?>,
    routePlanPct: MutableIntState,
    status: MutableState<String>,
    dataDir: File,
    planIndexingHintVisible: MutableState<Boolean>,
    profile: MutableState<TravelProfile>,
    ecoEnabled: MutableState<Boolean>,
    avoidMotorways: MutableState<Boolean>,
    avoidTolls: MutableState<Boolean>,
    avoidFerries: MutableState<Boolean>,
    avoidTunnels: MutableState<Boolean>,
    preferOfficialNetworks: MutableState<Boolean>,
    preferPilgrimRoutes: MutableState<Boolean>,
    longTripEnabled: MutableState<Boolean>,
    stayInCountry: MutableState<Boolean>,
    fromPoint: MutableState<Waypoint?>,
    fromFollowsGps: MutableState<Boolean>,
    deviceLocaleTag: String,
    progressTrackerRef: AtomicReference<RouteProgressTracker?>,
    routeNotJoinedRef: AtomicBoolean,
    packManeuversJson: MutableState<String?>,
    packSimSamplesJson: MutableState<String?>,
    selectedGeofabrikPath: MutableState<String?>,
    routePlanStats: MutableState<RoutePlanStats?>,
    routeSamples: MutableState<List<RouteSimSample>>,
    schoolPoisJson: MutableState<String?>,
    routeSchoolPoisJson: MutableState<String?>,
    routeManeuvers: MutableState<List<RouteManeuver>>,
    showHikingReroutePrompt: MutableState<Boolean>,
    lastViaToastIndex: MutableIntState,
    graphFerryEdges: MutableState<Int>,
    driveHud: MutableState<DriveHudState>,
    drivingHoursSinceBreak: MutableDoubleState,
    pendingGpxExportRouteId: MutableState<String?>,
    createGpxLauncher: ManagedActivityResultLauncher<String, Uri>,
    savedRoutes: MutableState<List<FfiSavedRoute>>,
    pendingGpxExportFileName: MutableState<String?>,
    pendingGpxExportText: MutableState<String?>,
    vehicleLimitsDataAvailable: MutableState<Boolean>,
    vehicleLimitsMissingLeaves: MutableState<List<String>>,
    vehicleLimitsPartialLeaves: MutableState<List<String>>,
    heightM: MutableState<String>,
    fromLat: Double,
    fromLon: Double,
) {
    // Without a destination the function returns before touching rerouteJob, so a reroute already
    // running keeps going.
    val dest = toPoint.value ?: run {
        status.value = "No destination to reroute to"
        return
    }
    // After this, rerouteJob refers only to the newest job; an older job that is cancelled sees
    // the changed reference after planning and returns.
    rerouteJob.value?.cancel()
    // This clears an abort flag that was left set, since the graph planner below is given this
    // flag.
    planAbort.set(false)
    // Vias already announced as reached are behind the position and not planned through again.
    val remainingVias = viaPoints.value.drop((lastViaToastIndex.intValue + 1).coerceAtLeast(0))
    // The vias were trimmed just above: with lastViaToastIndex at 1, vias [A, B, C] become [C]; at
    // -1 all of them stay.
    recalculatingRoute.value = true
    planningRoute.value = true
    routePlanProgress.value = "Recalculating route\u2026"
    routePlanPct.intValue = 0
    status.value = "Recalculating route\u2026"
    rerouteJob.value = scope.launch {
        // This is written inside the IO block and read after it, so it stays null when the label
        // lookup throws; both uses then fall back to an empty name.
        var startLabel: String? = null
        val result = runCatching {
            // runCatching around withContext also catches CancellationException, so a cancelled
            // job ends up with a failed result instead of ending at once.
            withContext(Dispatchers.IO) {
                startLabel = rerouteStartLabelFromIndex(fromLat, fromLon, context)
                // The map engine's session plans when it is open; otherwise the region's graph
                // does, as Plan does.
                if (rerouteOnMwm(context)) {
                    // The engine path gets only the profile and the four avoid switches.
                    planRerouteResult(
                        context, fromLat, fromLon, dest, remainingVias,
                        profile, avoidMotorways, avoidTolls, avoidFerries, avoidTunnels,
                    )
                } else {
                    // The newest .pbf extract is used; when there is none, both the pbf and the
                    // pack dir argument are null.
                    val pbf = resolveRegionPbf(dataDir)
                    // The waypoint JSON holds the position, then the remaining vias, then the
                    // destination: one via V gives three pairs. The planner gets fresh
                    // mutableStateOf wrappers, so anything it writes to them does not reach the
                    // screen's states.
                    planRouteResult(
                        ecoEnabled.value, false, planAbort, Waypoint(startLabel ?: "", fromLat, fromLon),
                        System.currentTimeMillis(), context, pbf, dataDir,
                        latLonPairsToJson(listOf(fromLat to fromLon) + (remainingVias + dest).map { it.lat to it.lon }),
                        pbf?.parentFile?.absolutePath,
                        null, profile, mutableStateOf(dest), mutableStateOf(remainingVias), avoidMotorways,
                        avoidTolls, avoidFerries, avoidTunnels, preferOfficialNetworks, preferPilgrimRoutes,
                        longTripEnabled, mutableStateOf(false), mutableStateOf(false), stayInCountry,
                        mutableStateOf(""), status,
                    )
                }
            }
        }
        // A cancelled job returns here only when a newer job has replaced it, which leaves the
        // flags to the newer run.
        if (result.exceptionOrNull() is CancellationException && rerouteJob.value !== coroutineContext[Job]) return@launch
        // This is cleared on both outcomes, while recalculatingRoute is left to applyPlannedRoute
        // on success.
        planningRoute.value = false
        routePlanProgress.value = null
        result.onSuccess { route ->
            if (fromFollowsGps.value) {
                fromPoint.value = Waypoint(startLabel ?: "", fromLat, fromLon)
            }
            // The list is trimmed before applyPlannedRoute reads it, so the vias already passed
            // leave it.
            viaPoints.value = remainingVias
            applyPlannedRoute(
                route = route,
                dataDir = dataDir,
                deviceLocaleTag = deviceLocaleTag,
                context = context,
                progressTrackerRef = progressTrackerRef,
                offRouteCoordinator = offRouteCoordinator,
                routeNotJoinedRef = routeNotJoinedRef,
                fromPoint = fromPoint,
                fromFollowsGps = fromFollowsGps,
                viaPoints = viaPoints,
                toPoint = toPoint,
                mapState = mapState,
                packManeuversJson = packManeuversJson,
                packSimSamplesJson = packSimSamplesJson,
                selectedGeofabrikPath = selectedGeofabrikPath,
                routePlanStats = routePlanStats,
                routeSamples = routeSamples,
                schoolPoisJson = schoolPoisJson,
                routeSchoolPoisJson = routeSchoolPoisJson,
                routeManeuvers = routeManeuvers,
                profile = profile,
                showHikingReroutePrompt = showHikingReroutePrompt,
                recalculatingRoute = recalculatingRoute,
                lastViaToastIndex = lastViaToastIndex,
                graphFerryEdges = graphFerryEdges,
                driveHud = driveHud,
                status = status,
                drivingHoursSinceBreak = drivingHoursSinceBreak,
                pendingGpxExportRouteId = pendingGpxExportRouteId,
                createGpxLauncher = createGpxLauncher,
                savedRoutes = savedRoutes,
                pendingGpxExportFileName = pendingGpxExportFileName,
                pendingGpxExportText = pendingGpxExportText,
            )
        }.onFailure { e ->
            recalculatingRoute.value = false
            // A cancellation that falls through the check above changes no status.
            if (e !is CancellationException) {
                Log.w("NaviRoute", "reroute failed", e)
                // userFacingStatus keeps a FAIL: reason or the first line and cuts it to 120
                // characters; a message that is null becomes the exception's class name.
                status.value = userFacingStatus("Reroute failed: ${e.message ?: e.javaClass.simpleName}")
            }
        }
    }
}
