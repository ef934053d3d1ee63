/*
 * Polls a set of static request fields on NaviMapTestHooks every 250 ms and applies each one to
 * the map screen's Compose state and atomic references. Each pass runs the same sequence: route
 * and overlay injection, camera and rotation, simulation, GPS injection, rerouting, UI panels, HUD
 * preferences, search hits, profile and trip setup. After the requests are handled, the pass
 * copies current state back into NaviMapTestHooks "last…" fields so a reader can see the outcome.
 * Most requests are cleared once taken. Some stay pending on purpose until a precondition holds,
 * such as a resumed activity, enough route samples or a visible prompt.
 */
package no.welmevex.app

import android.content.Context
import android.location.Location
import android.net.Uri
import android.os.Handler
import android.util.Log

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

import kotlin.math.abs

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

import uniffi.navi.FfiSavedRoute
import uniffi.navi.PlaceHit
import uniffi.navi.TravelProfile
import uniffi.navi.ecoModeDefault
import uniffi.navi.loadBikeCapability
import uniffi.navi.loadNetworkHutMember
import uniffi.navi.loadUseNetworkedCabins
import uniffi.navi.simSamplesJsonFromLatLon

/**
 * Holds references to state owned by the map screen and writes to it in place, so every change
 * made here shows up directly in the screen's state. As a Runnable it is meant to be posted to
 * handler, and each run schedules the next one. When planRequest is not passed, it defaults to a
 * fresh counter that only this class sees.
 */
internal class NaviMapHookPoller(
    private val context: Context,
    private val dataDir: File,
    private val scope: CoroutineScope,
    private val handler: Handler,
    private val simulatingRef: AtomicBoolean,
    private val progressTrackerRef: AtomicReference<RouteProgressTracker?>,
    private val routeNotJoinedRef: AtomicBoolean,
    private val applyFixRef: AtomicReference<(Location) -> Unit>,
    private val fromPoint: MutableState<Waypoint?>,
    private val fromFollowsGps: MutableState<Boolean>,
    private val viaPoints: MutableState<List<Waypoint>>,
    private val toPoint: MutableState<Waypoint?>,
    private val mapState: MutableState<MapRouteState>,
    private val packManeuversJson: MutableState<String?>,
    private val packSimSamplesJson: MutableState<String?>,
    private val selectedGeofabrikPath: MutableState<String?>,
    private val routePlanStats: MutableState<RoutePlanStats?>,
    private val routeSamples: MutableState<List<RouteSimSample>>,
    private val schoolPoisJson: MutableState<String?>,
    private val routeSchoolPoisJson: MutableState<String?>,
    private val routeManeuvers: MutableState<List<RouteManeuver>>,
    private val profile: MutableState<TravelProfile>,
    private val showHikingReroutePrompt: MutableState<Boolean>,
    private val recalculatingRoute: MutableState<Boolean>,
    private val lastViaToastIndex: MutableIntState,
    private val graphFerryEdges: MutableState<Int>,
    private val driveHud: MutableState<DriveHudState>,
    private val drivingHoursSinceBreak: MutableDoubleState,
    private val mwmDrapeMap: Boolean,
    private val status: MutableState<String>,
    private val pendingGpxExportRouteId: MutableState<String?>,
    private val createGpxLauncher: ManagedActivityResultLauncher<String, Uri>,
    private val savedRoutes: MutableState<List<FfiSavedRoute>>,
    private val pendingGpxExportFileName: MutableState<String?>,
    private val pendingGpxExportText: MutableState<String?>,
    private val deviceLocaleTag: String,
    private val routeSimulator: MutableState<RouteSimulator?>,
    private val simulating: MutableState<Boolean>,
    private val approachGuidance: MutableState<ApproachGuidanceState?>,
    private val pendingRotationSnap: MutableState<Runnable?>,
    private val rotationSnapHandler: Handler,
    private val manualRotationSticky: MutableState<Boolean>,
    private val bearingApplyEpoch: MutableIntState,
    private val datexEpoch: MutableIntState,
    private val planAbort: AtomicBoolean,
    private val planningRoute: MutableState<Boolean>,
    private val rerouteJob: MutableState<Job?>,
    private val routePlanProgress: MutableState<String?>,
    private val routePlanPct: MutableIntState,
    private val planIndexingHintVisible: MutableState<Boolean>,
    private val ecoEnabled: MutableState<Boolean>,
    private val avoidMotorways: MutableState<Boolean>,
    private val avoidTolls: MutableState<Boolean>,
    private val avoidFerries: MutableState<Boolean>,
    private val avoidTunnels: MutableState<Boolean>,
    private val preferOfficialNetworks: MutableState<Boolean>,
    private val preferPilgrimRoutes: MutableState<Boolean>,
    private val longTripEnabled: MutableState<Boolean>,
    private val stayInCountry: MutableState<Boolean>,
    private val vehicleLimitsDataAvailable: MutableState<Boolean>,
    private val vehicleLimitsMissingLeaves: MutableState<List<String>>,
    private val vehicleLimitsPartialLeaves: MutableState<List<String>>,
    private val heightM: MutableState<String>,
    private val hideChrome: MutableState<Boolean>,
    private val hideSearch: MutableState<Boolean>,
    private val showTools: MutableState<Boolean>,
    private val showDriveSettings: MutableState<Boolean>,
    private val showMapSettings: MutableState<Boolean>,
    private val styleEpoch: MutableIntState,
    private val query: MutableState<String>,
    private val hits: MutableState<List<PlaceHit>>,
    private val searchTarget: MutableState<SearchTarget>,
    private val offRouteCoordinator: OffRouteCoordinator,
    private val bikeCapability: MutableState<String>,
    private val useNetworkedCabins: MutableState<Boolean>,
    private val networkHutMember: MutableState<Boolean>,
    private val lastHookHideChrome: AtomicBoolean,
    private val lastHookHideSearch: AtomicBoolean,
    private val mapLayerCount: MutableIntState,
    private val planRequest: MutableIntState = mutableIntStateOf(0),
) : Runnable {
        // Runs one polling pass on the handler's thread. The blocks run in a fixed order, so a
        // later block sees the state written by earlier ones in the same pass. For example, the
        // eco block checks whether a profile request was handled earlier, and the mirror section
        // reports values after every request has run.
        override fun run() {
            // Any Exception thrown by one block ends the rest of this pass. The repost below sits
            // outside the try, so polling resumes on the next tick with the remaining requests
            // still pending.
            try {
                // The route is only taken when replay hooks are enabled and the context is a
                // LifecycleOwner that is at least RESUMED. A context that is not a LifecycleOwner
                // yields null, and the elvis turns that into false. Until then the route stays
                // pending and is checked again every tick.
                NaviMapTestHooks.pendingRoute?.let { route ->
                    val activity = context as? LifecycleOwner
                    if (NaviMapTestHooks.replayHooksEnabled() &&
                        (
                            activity?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.RESUMED)
                                ?: false
                        )
                    ) {
                        // The route is cleared before it is applied. If applyPlannedRoute throws,
                        // the route is dropped and the error logged, rather than being retried
                        // every 250 ms.
                        NaviMapTestHooks.pendingRoute = null
                        // Passes the route together with every piece of route, HUD, GPX export and
                        // saved-route state, so the planned result lands in the same state the
                        // screen renders.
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
                    }
                }
                // Unlike the route above, the overlay needs only a resumed activity and does not
                // check replayHooksEnabled.
                NaviMapTestHooks.pendingOverlayPolyline?.let { line ->
                    val activity = context as? LifecycleOwner
                    if (activity?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.RESUMED) == true) {
                        // Cleared first, so a malformed line cannot be retried forever through the
                        // exception path.
                        NaviMapTestHooks.pendingOverlayPolyline = null
                        // The file's "lat,lon" pairs become the route polyline's "lon,lat".
                        val lonLat = line.split(';').joinToString(";") { it.split(',').reversed().joinToString(",") }
                        // Example: "59.9,10.7;60.0,10.8" becomes "10.7,59.9;10.8,60.0". Only the
                        // polyline field changes here, and layerEpoch is not bumped.
                        mapState.value = mapState.value.copy(polyline = lonLat)
                    }
                }
                // The flag is reset before clearActiveRoute runs. A failure inside it therefore
                // does not cause the clear to repeat on later ticks.
                if (NaviMapTestHooks.requestClearRoute) {
                    NaviMapTestHooks.requestClearRoute = false
                    // Gets the simulator, tracker, samples, maneuvers, HUD and stats state, plus
                    // the status text "Route deleted" to show afterwards.
                    clearActiveRoute(
                        simulatingRef,
                        progressTrackerRef,
                        routeSimulator,
                        simulating,
                        routeSamples,
                        routeManeuvers,
                        packManeuversJson,
                        packSimSamplesJson,
                        lastViaToastIndex,
                        mapState,
                        driveHud,
                        approachGuidance,
                        graphFerryEdges,
                        routePlanStats,
                        status,
                        "Route deleted",
                    )
                }
                // The choice is saved to MapHudPrefs before it is copied into the HUD, so it is
                // stored as well as shown.
                NaviMapTestHooks.requestBreakAsDistance?.let { asDistance ->
                    NaviMapTestHooks.requestBreakAsDistance = null
                    MapHudPrefs.saveBreakAsDistance(context, asDistance)
                    driveHud.value = driveHud.value.copy(breakAsDistance = asDistance)
                }
                // The triple is read as (lat, lon, zoom). Following the user is switched off, so
                // the next GPS fix does not pull the camera away from the requested spot.
                // layerEpoch is also bumped.
                NaviMapTestHooks.pendingCamera?.let { c ->
                    NaviMapTestHooks.pendingCamera = null
                    // Fu49MapDiag.markCamera is called before the camera state changes.
                    Fu49MapDiag.markCamera()
                    mapState.value =
                        mapState.value.copy(
                            cameraFollowUserPosition = false,
                            cameraLat = c.first,
                            cameraLon = c.second,
                            cameraZoom = c.third,
                            layerEpoch = mapState.value.layerEpoch + 1,
                        )
                    // Keeps the hooks' followGps flag in step with cameraFollowUserPosition =
                    // false set just above.
                    NaviMapTestHooks.followGps = false
                }
                // While disableGpsFollow is set, the recenter request is not cleared. It stays
                // pending and is carried out on the first tick after that flag is lifted.
                if (NaviMapTestHooks.requestRecenterGps &&
                    !NaviMapTestHooks.disableGpsFollow
                ) {
                    // Consumed here even when no fix is known, so a recenter asked for before any
                    // GPS fix is dropped rather than kept.
                    NaviMapTestHooks.requestRecenterGps = false
                    // A position of exactly 0.0,0.0 counts as no GPS fix yet. Either coordinate
                    // being non-zero is enough to recenter.
                    if (mapState.value.gpsLat != 0.0 || mapState.value.gpsLon != 0.0) {
                        mapState.value =
                            mapState.value.copy(
                                cameraFollowUserPosition = true,
                                cameraLat = mapState.value.gpsLat,
                                cameraLon = mapState.value.gpsLon,
                                layerEpoch = mapState.value.layerEpoch + 1,
                            )
                        NaviMapTestHooks.followGps = true
                    }
                }
                // Cancels any queued rotation snap first, so a snap scheduled under the old mode
                // cannot later overwrite the new mode's bearing. Clearing manual stickiness and
                // the override flag lets reassertModeBearing apply the mode bearing at once, with
                // force = true.
                NaviMapTestHooks.requestRotationMode?.let { mode ->
                    NaviMapTestHooks.requestRotationMode = null
                    cancelPendingRotationSnap(pendingRotationSnap, rotationSnapHandler)
                    manualRotationSticky.value = false
                    NaviMapTestHooks.manualRotationOverrideActive = false
                    driveHud.value = driveHud.value.copy(rotationMode = mode)
                    NaviMapTestHooks.lastRotationMode = mode
                    reassertModeBearing(
                        manualRotationSticky,
                        driveHud,
                        mapState,
                        bearingApplyEpoch,
                        force = true,
                    )
                }
                // lastCameraBearing is recorded even when applyBearingToMap is false. The reported
                // bearing can then differ from the camera, which the drift check further down
                // compares against.
                NaviMapTestHooks.pendingBearing?.let { bearing ->
                    NaviMapTestHooks.pendingBearing = null
                    if (NaviMapTestHooks.applyBearingToMap) {
                        mapState.value = mapState.value.copy(cameraBearing = bearing)
                        // Bumping bearingApplyEpoch marks that a bearing was written to the camera
                        // state.
                        bearingApplyEpoch.intValue++
                    }
                    NaviMapTestHooks.lastCameraBearing = bearing
                }
                // The track list is replaced as a whole, not merged. lastTrackIds and tracksEpoch
                // let a reader tell that a new set arrived.
                NaviMapTestHooks.pendingTracks?.let { tracks ->
                    NaviMapTestHooks.pendingTracks = null
                    mapState.value =
                        mapState.value.copy(
                            tracks = tracks,
                            layerEpoch = mapState.value.layerEpoch + 1,
                        )
                    NaviMapTestHooks.lastTrackIds = tracks.map { it.id }
                    NaviMapTestHooks.tracksEpoch++
                }
                // The guidance object is applied as given. Its derived phase and icon key are
                // recorded for readback.
                NaviMapTestHooks.pendingApproachGuidance?.let { g ->
                    NaviMapTestHooks.pendingApproachGuidance = null
                    approachGuidance.value = g
                    NaviMapTestHooks.lastApproachPhase = approachUiPhase(g)
                    NaviMapTestHooks.lastApproachIconKey = g.iconKey
                }
                // The flag is only cleared when at least two route samples exist. A start asked
                // for before a route is loaded therefore waits and fires once samples appear.
                if (NaviMapTestHooks.requestStartRouteSimulation &&
                    routeSamples.value.size >= 2
                ) {
                    NaviMapTestHooks.requestStartRouteSimulation = false
                    startRouteSimulation(
                        progressTrackerRef,
                        simulatingRef,
                        mwmDrapeMap,
                        scope,
                        routeSamples,
                        status,
                        routeSimulator,
                        lastViaToastIndex,
                        simulating,
                        applyFixRef,
                        context,
                    )
                }
                // Only bumps datexEpoch. State keyed on that counter reacts on its next read.
                if (NaviMapTestHooks.requestDatexRefresh) {
                    NaviMapTestHooks.requestDatexRefresh = false
                    datexEpoch.intValue++
                }
                // The origin is chosen one coordinate at a time. Each GPS value is used if it is
                // finite and non-zero, otherwise the first route sample's value. Example: gpsLat
                // 0.0 with gpsLon 10.7 and a first sample at 59.9,10.5 gives 59.9,10.7. With no
                // GPS and no samples, the request is consumed and nothing is rerouted.
                if (NaviMapTestHooks.requestRerouteFromCurrent) {
                    NaviMapTestHooks.requestRerouteFromCurrent = false
                    val fromLat =
                        mapState.value.gpsLat.takeIf { it.isFinite() && it != 0.0 }
                            ?: routeSamples.value.firstOrNull()?.lat
                    val fromLon =
                        mapState.value.gpsLon.takeIf { it.isFinite() && it != 0.0 }
                            ?: routeSamples.value.firstOrNull()?.lon
                    if (fromLat != null && fromLon != null) {
                        // Passes all planning options, such as avoid flags, eco, long trip and
                        // vehicle limits, so the new plan uses the same settings as the screen's
                        // own planner inputs.
                        startRerouteFromCurrent(
                            planAbort = planAbort,
                            scope = scope,
                            recalculatingRoute = recalculatingRoute,
                            planningRoute = planningRoute,
                            toPoint = toPoint,
                            mapState = mapState,
                            viaPoints = viaPoints,
                            rerouteJob = rerouteJob,
                            offRouteCoordinator = offRouteCoordinator,
                            context = context,
                            routePlanProgress = routePlanProgress,
                            routePlanPct = routePlanPct,
                            status = status,
                            dataDir = dataDir,
                            planIndexingHintVisible = planIndexingHintVisible,
                            profile = profile,
                            ecoEnabled = ecoEnabled,
                            avoidMotorways = avoidMotorways,
                            avoidTolls = avoidTolls,
                            avoidFerries = avoidFerries,
                            avoidTunnels = avoidTunnels,
                            preferOfficialNetworks = preferOfficialNetworks,
                            preferPilgrimRoutes = preferPilgrimRoutes,
                            longTripEnabled = longTripEnabled,
                            stayInCountry = stayInCountry,
                            fromPoint = fromPoint,
                            fromFollowsGps = fromFollowsGps,
                            deviceLocaleTag = deviceLocaleTag,
                            progressTrackerRef = progressTrackerRef,
                            routeNotJoinedRef = routeNotJoinedRef,
                            packManeuversJson = packManeuversJson,
                            packSimSamplesJson = packSimSamplesJson,
                            selectedGeofabrikPath = selectedGeofabrikPath,
                            routePlanStats = routePlanStats,
                            routeSamples = routeSamples,
                            schoolPoisJson = schoolPoisJson,
                            routeSchoolPoisJson = routeSchoolPoisJson,
                            routeManeuvers = routeManeuvers,
                            showHikingReroutePrompt = showHikingReroutePrompt,
                            lastViaToastIndex = lastViaToastIndex,
                            graphFerryEdges = graphFerryEdges,
                            driveHud = driveHud,
                            drivingHoursSinceBreak = drivingHoursSinceBreak,
                            pendingGpxExportRouteId = pendingGpxExportRouteId,
                            createGpxLauncher = createGpxLauncher,
                            savedRoutes = savedRoutes,
                            pendingGpxExportFileName = pendingGpxExportFileName,
                            pendingGpxExportText = pendingGpxExportText,
                            vehicleLimitsDataAvailable = vehicleLimitsDataAvailable,
                            vehicleLimitsMissingLeaves = vehicleLimitsMissingLeaves,
                            vehicleLimitsPartialLeaves = vehicleLimitsPartialLeaves,
                            heightM = heightM,
                            fromLat = fromLat,
                            fromLon = fromLon,
                        )
                    }
                }
                // The request is only consumed once the coordinate JSON is non-blank. A start flag
                // set before the coordinates arrive stays pending.
                if (NaviMapTestHooks.requestStartLiveConeSimulation) {
                    val json = NaviMapTestHooks.liveConeSimCoordsJson
                    if (!json.isNullOrBlank()) {
                        NaviMapTestHooks.requestStartLiveConeSimulation = false
                        // Drops the progress tracker, the last reported polyline and the route
                        // school POIs, so the simulated drive is not matched against an earlier
                        // route.
                        progressTrackerRef.set(null)
                        NaviMapTestHooks.lastRoutePolyline = ""
                        routeSchoolPoisJson.value = "[]"
                        // Any failure in simSamplesJsonFromLatLon yields "[]". That parses to an
                        // empty sample list, and the size check below then skips starting the
                        // simulation.
                        val simJson =
                            runCatching {
                                simSamplesJsonFromLatLon(
                                    json,
                                    NaviMapTestHooks.liveConeSimSpeedKmh,
                                )
                            }.getOrDefault("[]")
                        routeSamples.value = parseRouteSimSamples(simJson)
                        // The JSON actually used is stored, including the "[]" fallback, so a
                        // reader can see what the simulation was built from.
                        NaviMapTestHooks.lastSimSamplesJson = simJson
                        // At least two samples are needed. With fewer, the request is still
                        // consumed, routeSamples is left empty, and no simulation starts.
                        if (routeSamples.value.size >= 2) {
                            startRouteSimulation(
                                progressTrackerRef,
                                simulatingRef,
                                mwmDrapeMap,
                                scope,
                                routeSamples,
                                status,
                                routeSimulator,
                                lastViaToastIndex,
                                simulating,
                                applyFixRef,
                                context,
                            )
                        }
                    }
                }
                // The stop is handled before the prepare request below. If both are set in the
                // same tick, the simulator is stopped first and then prepared again.
                if (NaviMapTestHooks.requestStopRouteSimulation) {
                    NaviMapTestHooks.requestStopRouteSimulation = false
                    stopRouteSimulation(simulatingRef, routeSimulator, simulating, status)
                }
                if (NaviMapTestHooks.requestPrepareRouteSimulation) {
                    NaviMapTestHooks.requestPrepareRouteSimulation = false
                    // Sets up simulation state from the current samples, maneuvers, vias and
                    // profile without the start that startRouteSimulation performs.
                    prepareRouteSimulation(
                        simulatingRef,
                        progressTrackerRef,
                        mwmDrapeMap,
                        scope,
                        routeSamples,
                        routeSimulator,
                        simulating,
                        routeManeuvers,
                        viaPoints,
                        mapState,
                        profile,
                        lastViaToastIndex,
                        applyFixRef,
                    )
                }
                // A held debug position is queued again as an injection on every tick while no
                // simulation runs, no other injection is pending and live fixes are being ignored.
                // The held point is therefore re-applied every 250 ms.
                val holdGps = NaviMapTestHooks.heldDebugGpsLatLon
                if (!simulatingRef.get() &&
                    NaviMapTestHooks.pendingInjectFixLatLon == null &&
                    holdGps != null &&
                    NaviMapTestHooks.shouldIgnoreLiveGpsFixes()
                ) {
                    NaviMapTestHooks.pendingInjectFixLatLon = holdGps
                }
                val inj = NaviMapTestHooks.pendingInjectFixLatLon
                // While a simulation is running, injected fixes are not applied and stay pending
                // until it ends.
                if (inj != null && !simulatingRef.get()) {
                    NaviMapTestHooks.pendingInjectFixLatLon = null
                    // When releaseIgnoreLiveGpsAfterNextInject is false, live GPS stays ignored
                    // from this injection on. When it is true, ignoring is lifted after the fix
                    // unless a held position is set, and the one-shot flag is reset.
                    val holdAll = NaviMapTestHooks.releaseIgnoreLiveGpsAfterNextInject
                    if (!holdAll) {
                        NaviMapTestHooks.ignoreLiveGpsFixes = true
                    }
                    // Builds a fix with provider "navi-test-inject", the current wall-clock time
                    // and 5 m accuracy. Speed is only set when a speed was requested.
                    val loc =
                        Location("navi-test-inject").apply {
                            latitude = inj.first
                            longitude = inj.second
                            time = System.currentTimeMillis()
                            accuracy = 5f
                            // Converts km/h to m/s. Example: 36 km/h gives 36 / 3.6 = 10.0 m/s.
                            NaviMapTestHooks.pendingInjectFixSpeedKmh?.let { kmh -> speed = (kmh / 3.6).toFloat() }
                        }
                    // The requested speed applies to this one fix only. Later injections without a
                    // speed carry none.
                    NaviMapTestHooks.pendingInjectFixSpeedKmh = null
                    // The callback is read from applyFixRef at call time, so the injected fix goes
                    // through whatever fix handler is currently installed.
                    applyFixRef.get().invoke(loc)
                    if (holdAll) {
                        if (NaviMapTestHooks.heldDebugGpsLatLon == null) {
                            NaviMapTestHooks.ignoreLiveGpsFixes = false
                        }
                        NaviMapTestHooks.releaseIgnoreLiveGpsAfterNextInject = false
                    }
                }
                // The answer is only consumed while the hiking reroute prompt is shown. An answer
                // given early stays pending until the prompt appears.
                NaviMapTestHooks.requestHikingRerouteAnswer?.let { wantReroute ->
                    if (showHikingReroutePrompt.value) {
                        NaviMapTestHooks.requestHikingRerouteAnswer = null
                        showHikingReroutePrompt.value = false
                        // Hides the prompt in both the Compose state and the hooks mirror, so they
                        // agree before the reroute starts.
                        NaviMapTestHooks.hikingReroutePromptVisible = false
                        if (wantReroute) {
                            // Unlike the reroute request above, this one uses the raw GPS position
                            // with no fallback to the first route sample.
                            startRerouteFromCurrent(
                                planAbort = planAbort,
                                scope = scope,
                                recalculatingRoute = recalculatingRoute,
                                planningRoute = planningRoute,
                                toPoint = toPoint,
                                mapState = mapState,
                                viaPoints = viaPoints,
                                rerouteJob = rerouteJob,
                                offRouteCoordinator = offRouteCoordinator,
                                context = context,
                                routePlanProgress = routePlanProgress,
                                routePlanPct = routePlanPct,
                                status = status,
                                dataDir = dataDir,
                                planIndexingHintVisible = planIndexingHintVisible,
                                profile = profile,
                                ecoEnabled = ecoEnabled,
                                avoidMotorways = avoidMotorways,
                                avoidTolls = avoidTolls,
                                avoidFerries = avoidFerries,
                                avoidTunnels = avoidTunnels,
                                preferOfficialNetworks = preferOfficialNetworks,
                                preferPilgrimRoutes = preferPilgrimRoutes,
                                longTripEnabled = longTripEnabled,
                                stayInCountry = stayInCountry,
                                fromPoint = fromPoint,
                                fromFollowsGps = fromFollowsGps,
                                deviceLocaleTag = deviceLocaleTag,
                                progressTrackerRef = progressTrackerRef,
                                routeNotJoinedRef = routeNotJoinedRef,
                                packManeuversJson = packManeuversJson,
                                packSimSamplesJson = packSimSamplesJson,
                                selectedGeofabrikPath = selectedGeofabrikPath,
                                routePlanStats = routePlanStats,
                                routeSamples = routeSamples,
                                schoolPoisJson = schoolPoisJson,
                                routeSchoolPoisJson = routeSchoolPoisJson,
                                routeManeuvers = routeManeuvers,
                                showHikingReroutePrompt = showHikingReroutePrompt,
                                lastViaToastIndex = lastViaToastIndex,
                                graphFerryEdges = graphFerryEdges,
                                driveHud = driveHud,
                                drivingHoursSinceBreak = drivingHoursSinceBreak,
                                pendingGpxExportRouteId = pendingGpxExportRouteId,
                                createGpxLauncher = createGpxLauncher,
                                savedRoutes = savedRoutes,
                                pendingGpxExportFileName = pendingGpxExportFileName,
                                pendingGpxExportText = pendingGpxExportText,
                                vehicleLimitsDataAvailable = vehicleLimitsDataAvailable,
                                vehicleLimitsMissingLeaves = vehicleLimitsMissingLeaves,
                                vehicleLimitsPartialLeaves = vehicleLimitsPartialLeaves,
                                heightM = heightM,
                                fromLat = mapState.value.gpsLat,
                                fromLon = mapState.value.gpsLon,
                            )
                        } else {
                            // Declining the reroute tells the off-route coordinator to hold off
                            // until the user is back on the route.
                            offRouteCoordinator.suppressUntilOnRoute()
                            status.value = "Kept original route"
                        }
                    }
                }
                // Syncs the Compose flag from simulatingRef every tick, because the simulator's
                // finish callback and other paths change the atomic flag.
                simulating.value = simulatingRef.get()
                NaviMapTestHooks.reroutingActive = recalculatingRoute.value
                NaviMapTestHooks.hikingReroutePromptVisible = showHikingReroutePrompt.value
                // A seek also works when no simulator exists yet. With at least two samples, the
                // simulator is prepared if no tracker exists and then created fresh. The
                // simulation is then marked running and moved to the requested cumulative distance
                // in metres.
                NaviMapTestHooks.requestSimSeekCumM?.let { cum ->
                    NaviMapTestHooks.requestSimSeekCumM = null
                    if (routeSimulator.value == null && routeSamples.value.size >= 2) {
                        if (progressTrackerRef.get() == null) {
                            prepareRouteSimulation(
                                simulatingRef,
                                progressTrackerRef,
                                mwmDrapeMap,
                                scope,
                                routeSamples,
                                routeSimulator,
                                simulating,
                                routeManeuvers,
                                viaPoints,
                                mapState,
                                profile,
                                lastViaToastIndex,
                                applyFixRef,
                            )
                        }
                        // The new simulator sends each fix through the current applyFixRef
                        // callback and records speed, highway and posted maxspeed of each
                        // simulated sample. When it finishes, it clears both simulating flags and
                        // notifies IdlePackJobs.
                        routeSimulator.value =
                            RouteSimulator(
                                scope = scope,
                                samples = routeSamples.value,
                                onFix = { applyFixRef.get().invoke(it) },
                                onSimulatedSample = { s ->
                                    NaviMapTestHooks.lastSimSpeedKmh = s.speedKmh
                                    NaviMapTestHooks.lastSimHighway = s.highway
                                    NaviMapTestHooks.lastSimMaxspeedPosted = s.maxspeedPosted
                                },
                                onFinished = {
                                    simulating.value = false
                                    simulatingRef.set(false)
                                    NaviMapTestHooks.simulatingActive = false
                                    IdlePackJobs.onPlanEnded()
                                },
                                intervalMs = simFixIntervalMs(mwmDrapeMap),
                            )
                    }
                    // All three running flags are set together, so the Compose state, the atomic
                    // flag read by other threads and the hooks mirror agree.
                    simulating.value = true
                    simulatingRef.set(true)
                    NaviMapTestHooks.simulatingActive = true
                    // Called before the seek. A held GPS position could otherwise be re-queued
                    // only while simulatingRef is false, and simulatingRef is true from this
                    // point.
                    NaviMapTestHooks.clearDebugGpsInject()
                    // The safe call means the seek only happens when a simulator exists. With
                    // fewer than two samples and no simulator, only the flags change.
                    routeSimulator.value?.seekToCumM(cum)
                }
                // Writes hideChrome only when the wanted value changes, compared with the last
                // value the hook applied. A user showing the chrome again is not undone on every
                // tick. When replay hooks are off, the wanted value is false.
                val hideChromeWanted = NaviMapTestHooks.replayHooksEnabled() && NaviMapTestHooks.hideUiChrome
                if (hideChromeWanted != lastHookHideChrome.get()) {
                    hideChrome.value = hideChromeWanted
                    lastHookHideChrome.set(hideChromeWanted)
                }
                // Same change-only rule for search. Hiding search also closes the tools panel.
                val hideWanted = NaviMapTestHooks.replayHooksEnabled() && NaviMapTestHooks.hideSearchChrome
                if (hideWanted != lastHookHideSearch.get()) {
                    hideSearch.value = hideWanted
                    lastHookHideSearch.set(hideWanted)
                    if (hideWanted) showTools.value = false
                }
                // Keep search hidden while the hook asks for it, even if something else showed it again.
                if (hideWanted && !hideSearch.value) {
                    hideSearch.value = true
                    showTools.value = false
                }
                // Close is handled before open. If both flags are set in one tick, the panel ends
                // up open.
                if (NaviMapTestHooks.requestCloseTools) {
                    NaviMapTestHooks.requestCloseTools = false
                    showTools.value = false
                }
                if (NaviMapTestHooks.requestOpenTools) {
                    // Opening tools also shows the search bar and the rest of the chrome, so the
                    // panel is not opened while hidden.
                    NaviMapTestHooks.requestOpenTools = false
                    showTools.value = true
                    hideSearch.value = false
                    hideChrome.value = false
                }
                // The CAT sheet opens from the Tools panel's plugins section, which takes
                // the request once it shows.
                if (NaviMapTestHooks.pendingOpenCatSheet) showTools.value = true
                // Reported after every tools change above, including the CAT sheet override.
                NaviMapTestHooks.toolsOpen = showTools.value
                // Drive and map settings are opened as alternatives: each closes the other. If
                // both are requested in one tick, map settings wins because it is handled second.
                if (NaviMapTestHooks.requestOpenDriveSettings) {
                    NaviMapTestHooks.requestOpenDriveSettings = false
                    showDriveSettings.value = true
                    showMapSettings.value = false
                    NaviMapTestHooks.driveSettingsOpen = true
                }
                if (NaviMapTestHooks.requestOpenMapSettings) {
                    NaviMapTestHooks.requestOpenMapSettings = false
                    showMapSettings.value = true
                    showDriveSettings.value = false
                    NaviMapTestHooks.mapSettingsOpen = true
                }
                // Showing the ETA with no value fills in 95.0 minutes. Hiding it, or showing it
                // when a value already exists, leaves tripEtaMinutes unchanged.
                NaviMapTestHooks.requestShowTripEta?.let { show ->
                    NaviMapTestHooks.requestShowTripEta = null
                    driveHud.value =
                        driveHud.value.copy(
                            showTripEta = show,
                            tripEtaMinutes =
                                if (show && driveHud.value.tripEtaMinutes == null) {
                                    95.0
                                } else {
                                    driveHud.value.tripEtaMinutes
                                },
                        )
                    NaviMapTestHooks.lastShowTripEta = show
                }
                // Each style-related setting is written to the HUD, saved to MapHudPrefs and
                // followed by a styleEpoch bump, so style-dependent state is rebuilt.
                NaviMapTestHooks.requestOptIn3d?.let { v ->
                    NaviMapTestHooks.requestOptIn3d = null
                    driveHud.value = driveHud.value.copy(optIn3d = v)
                    MapHudPrefs.saveOptIn3d(context, v)
                    styleEpoch.intValue++
                }
                NaviMapTestHooks.requestContoursEnabled?.let { v ->
                    NaviMapTestHooks.requestContoursEnabled = null
                    driveHud.value = driveHud.value.copy(contoursEnabled = v)
                    MapHudPrefs.saveContoursEnabled(context, v)
                    styleEpoch.intValue++
                }
                NaviMapTestHooks.requestCameraTiltDeg?.let { deg ->
                    NaviMapTestHooks.requestCameraTiltDeg = null
                    // The tilt is only snapped and kept when Vulkan is available. Otherwise 0.0 is
                    // stored and saved whatever the request was.
                    val tilt =
                        if (driveHud.value.vulkanAvailable) {
                            MapHudPrefs.snapTilt(deg)
                        } else {
                            0.0
                        }
                    driveHud.value = driveHud.value.copy(cameraTiltDeg = tilt)
                    MapHudPrefs.saveCameraTiltDeg(context, tilt)
                    styleEpoch.intValue++
                }
                // Clears the query and hits, and resets the reported count, query and names, so a
                // reader does not see results from an earlier search.
                if (NaviMapTestHooks.requestClearSearch) {
                    NaviMapTestHooks.requestClearSearch = false
                    query.value = ""
                    hits.value = emptyList()
                    NaviMapTestHooks.lastSearchHitCount = 0
                    NaviMapTestHooks.lastSearchQuery = ""
                    NaviMapTestHooks.lastSearchHitNames = emptyList()
                }
                NaviMapTestHooks.pendingApplyHit?.let { hit ->
                    NaviMapTestHooks.pendingApplyHit = null
                    // The waypoint is built from the hit's name and position and goes to the slot
                    // picked by the current searchTarget.
                    val wp = Waypoint(hit.name, hit.lat, hit.lon)
                    val applied =
                        when (searchTarget.value) {
                            SearchTarget.From -> {
                                fromPoint.value = wp
                                fromFollowsGps.value = false
                                true
                            }
                            SearchTarget.To -> {
                                toPoint.value = wp
                                true
                            }
                            SearchTarget.Via -> {
                                // Via points are capped at four. With four already set, a fifth
                                // hit is rejected with a status message, and the marker and camera
                                // are not moved.
                                if (viaPoints.value.size >= 4) {
                                    status.value = "At most 4 vias \u2014 remove one first"
                                    false
                                } else {
                                    viaPoints.value = viaPoints.value + wp
                                    true
                                }
                            }
                        }
                    if (applied) {
                        // When the hit is applied, the marker is placed on it and the camera
                        // leaves GPS follow to centre on it at zoom 12.0. layerEpoch is bumped so
                        // the change is picked up.
                        mapState.value =
                            mapState.value.copy(
                                markerLat = hit.lat,
                                markerLon = hit.lon,
                                markerName = hit.name,
                                cameraFollowUserPosition = false,
                                cameraLat = hit.lat,
                                cameraLon = hit.lon,
                                cameraZoom = 12.0,
                                layerEpoch = mapState.value.layerEpoch + 1,
                            )
                        NaviMapTestHooks.followGps = false
                        hits.value = emptyList()
                        // A via hit clears the query for the next search and reports the count,
                        // for example "Added via 3/4". A from or to hit keeps its name in the
                        // query, and the status reads like "Set to: <name>".
                        if (searchTarget.value == SearchTarget.Via) {
                            query.value = ""
                            status.value =
                                userFacingStatus(
                                    "Added via ${viaPoints.value.size}/4: ${hit.name}",
                                )
                        } else {
                            query.value = hit.name
                            status.value =
                                userFacingStatus("Set ${searchTarget.value.name.lowercase()}: ${hit.name}")
                        }
                    }
                }
                // The setting is saved to MapHudPrefs as well as applied to the HUD, and is
                // reported back straight away.
                NaviMapTestHooks.requestBreakReminders?.let { enabled ->
                    NaviMapTestHooks.requestBreakReminders = null
                    driveHud.value = driveHud.value.copy(breakRemindersEnabled = enabled)
                    MapHudPrefs.saveBreakRemindersEnabled(context, enabled)
                    NaviMapTestHooks.lastBreakRemindersEnabled = enabled
                }
                // Captured before the block runs, so the eco block below can tell whether a
                // profile request was handled in this same tick.
                val requestedProfile = NaviMapTestHooks.requestTravelProfile
                requestedProfile?.let { prof ->
                    NaviMapTestHooks.requestTravelProfile = null
                    profile.value = prof
                    // An explicit eco request is used and consumed. Otherwise eco falls back to
                    // ecoModeDefault for the new profile.
                    val eco =
                        NaviMapTestHooks.requestEcoMode?.also { NaviMapTestHooks.requestEcoMode = null }
                            ?: ecoModeDefault(prof)
                    ecoEnabled.value = eco
                    driveHud.value = driveHud.value.copy(ecoActive = ecoEnabled.value)
                    // Minutes to the next break are only recomputed when a route polyline exists
                    // and reminders are on. They use the new profile's interval and the hours
                    // driven since the last break, and are clamped at 0.0 so an overdue break
                    // shows as zero.
                    if (mapState.value.polyline.isNotBlank() && driveHud.value.breakRemindersEnabled) {
                        val intervalHours = breakIntervalHoursForProfile(dataDir.absolutePath, prof)
                        driveHud.value =
                            driveHud.value.copy(
                                minutesToBreak =
                                    minutesUntilNextBreak(intervalHours, drivingHoursSinceBreak.doubleValue)
                                        .coerceAtLeast(0.0),
                            )
                    }
                    status.value = "Profile: ${prof.name.lowercase()}"
                }
                // When a profile request ran this tick, it has already consumed requestEcoMode.
                // This block then only applies standalone eco changes.
                NaviMapTestHooks.requestEcoMode?.let { enabled ->
                    if (requestedProfile == null) {
                        NaviMapTestHooks.requestEcoMode = null
                        ecoEnabled.value = enabled
                        driveHud.value = driveHud.value.copy(ecoActive = enabled)
                    }
                }
                NaviMapTestHooks.requestAvoidFerries?.let { enabled ->
                    NaviMapTestHooks.requestAvoidFerries = null
                    avoidFerries.value = enabled
                }
                NaviMapTestHooks.requestBikeCapability?.let { mode ->
                    NaviMapTestHooks.requestBikeCapability = null
                    bikeCapability.value = mode
                }
                // An injected trip (its profile and options applied above) becomes the route's
                // waypoints, and the screen plans it when the trip says so.
                NaviMapTestHooks.pendingTripPlan?.let { trip ->
                    NaviMapTestHooks.setPendingTripPlan(null)
                    // The trip's start becomes a fixed point, so fromFollowsGps is turned off to
                    // stop GPS from replacing it.
                    fromPoint.value = Waypoint(trip.fromName, trip.fromLat, trip.fromLon)
                    fromFollowsGps.value = false
                    toPoint.value = Waypoint(trip.toName, trip.toLat, trip.toLon)
                    // Vias come from the separately injected list, or stay empty when none was
                    // set. The list is consumed together with the trip.
                    viaPoints.value = NaviMapTestHooks.pendingViaPoints.orEmpty()
                    NaviMapTestHooks.setPendingViaPoints(null)
                    longTripEnabled.value = trip.enableLongTrip
                    // A long trip's plan queues its regions; one that is not planned queues them now.
                    if (trip.autoPlan) {
                        // Bumps the plan request counter instead of planning here, and leaves the
                        // actual planning to whatever watches that counter.
                        planRequest.intValue++
                    } else if (trip.enableLongTrip) {
                        // The waypoint list is built as start, vias, destination. It is passed as
                        // lat/lon pairs to enableLongTrip on a new thread, and the returned text
                        // becomes the status.
                        val wps = listOf(fromPoint.value!!) + viaPoints.value + toPoint.value!!
                        Thread { status.value = enableLongTrip(context, wps.map { it.lat to it.lon }) }.start()
                    }
                }
                // Reloads cabin, hut membership and bike capability settings from the files under
                // dataDir. A saved avoid-ferries value is restored once and then cleared.
                if (NaviMapTestHooks.requestReloadCabinSettings) {
                    NaviMapTestHooks.requestReloadCabinSettings = false
                    useNetworkedCabins.value = loadUseNetworkedCabins(dataDir.absolutePath)
                    networkHutMember.value = loadNetworkHutMember(dataDir.absolutePath)
                    bikeCapability.value = loadBikeCapability(dataDir.absolutePath)
                    val restoreFerries = NaviMapTestHooks.restoreAvoidFerriesAfterPlan
                    if (restoreFerries != null) {
                        avoidFerries.value = restoreFerries
                        NaviMapTestHooks.restoreAvoidFerriesAfterPlan = null
                    }
                }
                // The HUD is only updated when the injected altitude differs from the current one,
                // avoiding a state write every 250 ms.
                val hudAlt = NaviMapTestHooks.gpsAltitudeM
                if (hudAlt != null && driveHud.value.altitudeM != hudAlt) {
                    driveHud.value = driveHud.value.copy(altitudeM = hudAlt)
                }
                NaviMapTestHooks.pendingCurrentStreet?.let { street ->
                    driveHud.value = driveHud.value.copy(currentStreet = street)
                    NaviMapTestHooks.pendingCurrentStreet = null
                    NaviMapTestHooks.lastCurrentStreet = street
                }
                // From here on, current state is copied into the hooks' reported fields every
                // tick, whether or not any request was handled.
                NaviMapTestHooks.lastReportedLayerCount = mapLayerCount.intValue
                NaviMapTestHooks.driveSettingsOpen = showDriveSettings.value
                NaviMapTestHooks.mapSettingsOpen = showMapSettings.value
                NaviMapTestHooks.lastRotationMode = driveHud.value.rotationMode
                // During a manual rotation or a pending snap, the reported bearing is left alone,
                // so the value last set by a hook is not overwritten by the camera.
                if (!manualRotationSticky.value && pendingRotationSnap.value == null) {
                    NaviMapTestHooks.lastCameraBearing = mapState.value.cameraBearing
                }
                NaviMapTestHooks.lastBreakRemindersEnabled = driveHud.value.breakRemindersEnabled
                NaviMapTestHooks.lastShowTripEta = driveHud.value.showTripEta
                NaviMapTestHooks.lastMinutesToBreak = driveHud.value.minutesToBreak
                NaviMapTestHooks.lastCurrentStreet = driveHud.value.currentStreet
                val repMin = driveHud.value.minutesToBreak
                // formatBreakHudLine returns null when no break line should be shown. Only that
                // visibility is reported, not the text.
                val breakHudText =
                    formatBreakHudLine(
                        mapState.value.polyline.isNotBlank(),
                        driveHud.value.breakRemindersEnabled,
                        repMin,
                        driveHud.value.breakAsDistance,
                        driveHud.value.unitSystem,
                    )
                NaviMapTestHooks.lastBreakHudVisible = breakHudText != null
                NaviMapTestHooks.lastHudAltitudeM = driveHud.value.altitudeM
                // The setting is saved and reported. Turning snap-back on also ends any manual
                // rotation hold and forces the mode bearing back at once.
                NaviMapTestHooks.requestSnapRotationBack?.let { v ->
                    NaviMapTestHooks.requestSnapRotationBack = null
                    driveHud.value = driveHud.value.copy(snapRotationBackToMode = v)
                    MapHudPrefs.saveSnapRotationBack(context, v)
                    NaviMapTestHooks.lastSnapRotationBack = v
                    if (v) {
                        manualRotationSticky.value = false
                        reassertModeBearing(
                            manualRotationSticky,
                            driveHud,
                            mapState,
                            bearingApplyEpoch,
                            force = true,
                        )
                    }
                }
                // Acts like a user rotation gesture. The camera is turned to deg when bearings may
                // be applied, and then the manual-rotate-ended handling runs with that angle, just
                // as it would after a real gesture.
                NaviMapTestHooks.requestSimulateManualRotateDeg?.let { deg ->
                    NaviMapTestHooks.requestSimulateManualRotateDeg = null
                    if (NaviMapTestHooks.applyBearingToMap) {
                        mapState.value = mapState.value.copy(cameraBearing = deg)
                        bearingApplyEpoch.intValue++
                    }
                    onManualRotateEnded(
                        rotationSnapHandler,
                        mapState,
                        pendingRotationSnap,
                        driveHud,
                        manualRotationSticky,
                        bearingApplyEpoch,
                        deg,
                    )
                }
                // Re-apply the mode bearing when the camera or the last reported bearing has drifted from it.
                if (!manualRotationSticky.value || driveHud.value.snapRotationBackToMode) {
                    // Skipped while a snap is queued, so the queued snap decides the bearing. When
                    // modeTargetBearing gives null, no bearing is re-applied.
                    if (pendingRotationSnap.value == null) {
                        modeTargetBearing(driveHud)?.let { target ->
                            val cb = mapState.value.cameraBearing
                            val lb = NaviMapTestHooks.lastCameraBearing
                            // The tolerance is 0.05 degrees on either value. Example: with target
                            // 90.0, a camera bearing of 90.1 differs by 0.1 and forces a reassert,
                            // while 90.03 does not.
                            if (abs(cb - target) > 0.05 || abs(lb - target) > 0.05) {
                                reassertModeBearing(
                                    manualRotationSticky,
                                    driveHud,
                                    mapState,
                                    bearingApplyEpoch,
                                    force = true,
                                )
                            }
                        }
                    }
                }
                NaviMapTestHooks.lastSnapRotationBack = driveHud.value.snapRotationBackToMode
                // The override counts as active both during a held manual rotation and while a
                // snap back is still queued.
                NaviMapTestHooks.manualRotationOverrideActive =
                    manualRotationSticky.value || pendingRotationSnap.value != null
            } catch (e: Exception) {
                // The error is logged under the tag "HudVerification" and not rethrown, so one bad
                // request does not stop polling.
                Log.e("HudVerification", "hook poll error", e)
            }
            // Reposts unconditionally, every 250 ms. The loop only ends when this runnable is
            // removed from the handler's queue.
            handler.postDelayed(this, 250)
        }
}
