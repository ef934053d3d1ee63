package no.welmevex.app

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import java.io.File
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import uniffi.navi.CorridorRouteResult
import uniffi.navi.FfiSavedPlace
import uniffi.navi.FfiSavedRoute
import uniffi.navi.PlaceHit
import uniffi.navi.TravelProfile
import uniffi.navi.cancelInFlightPlan
import uniffi.navi.setAcceptAbsurdDetour
import uniffi.navi.ecoModeDefault
import uniffi.navi.loadBikeCapability
import uniffi.navi.loadNetworkHutMember
import uniffi.navi.loadPreferOfficialNetworks
import uniffi.navi.loadPreferPilgrimRoutes
import uniffi.navi.loadUseNetworkedCabins
import uniffi.navi.loadVehicleLimits

/**
 * The app's one screen: the map fills it, and the search field and the route planner rows float
 * over its top edge. MainActivity composes it once MapLibre is set up, and hands it
 * [uiRevision], the count of configuration changes (locale, layout direction) the activity has
 * handled itself, so that the screen recomposes after each.
 *
 * The states below are the screen's own and live as long as the screen; the search field, the
 * planner rows and the map share them with [NaviMapHookPoller], which runs every 250 ms while
 * the screen is shown, so that the launch extras MainActivity queued on NaviMapTestHooks (a
 * camera, a search, a trip) take effect on them.
 */
@Composable
fun NaviMapScreen(uiRevision: Int) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val dataDir = remember { NaviAppData.resolve(context) }
    val query = remember { mutableStateOf("") }
    val hits = remember { mutableStateOf<List<PlaceHit>>(emptyList()) }
    val searchTarget = remember { mutableStateOf(SearchTarget.To) }
    val fromPoint = remember { mutableStateOf<Waypoint?>(null) }
    val fromFollowsGps = remember { mutableStateOf(true) }
    val viaPoints = remember { mutableStateOf<List<Waypoint>>(emptyList()) }
    val toPoint = remember { mutableStateOf<Waypoint?>(null) }
    val status = remember { mutableStateOf("") }
    val searchBusy = remember { mutableStateOf(false) }
    val searchJob = remember { mutableStateOf<Job?>(null) }
    val onlinePlaceSearchEnabled = remember { mutableStateOf(OnlinePlaceSearch.isEnabled(context)) }
    val nominatimBaseUrl = remember { mutableStateOf(OnlinePlaceSearch.baseUrl(context)) }
    val mapState = remember { mutableStateOf(MapRouteState()) }
    val profile = remember { mutableStateOf(TravelProfile.CAR) }
    val routePlanStats = remember { mutableStateOf<RoutePlanStats?>(null) }
    val planningRoute = remember { mutableStateOf(false) }
    val planAbort = remember { AtomicBoolean(false) }
    val avoidMotorways = remember { mutableStateOf(false) }
    val avoidTolls = remember { mutableStateOf(false) }
    val avoidFerries = remember { mutableStateOf(false) }
    val avoidTunnels = remember { mutableStateOf(false) }
    val preferOfficialNetworks = remember { mutableStateOf(loadPreferOfficialNetworks(dataDir.absolutePath)) }
    val preferPilgrimRoutes = remember { mutableStateOf(loadPreferPilgrimRoutes(dataDir.absolutePath)) }
    val longTripEnabled = remember { mutableStateOf(false) }
    val stayInCountry = remember { mutableStateOf(false) }
    val progressTrackerRef = remember { AtomicReference<RouteProgressTracker?>(null) }
    val routeNotJoinedRef = remember { AtomicBoolean(false) }
    val packManeuversJson = remember { mutableStateOf<String?>(null) }
    val packSimSamplesJson = remember { mutableStateOf<String?>(null) }
    val selectedGeofabrikPath = remember { mutableStateOf<String?>(null) }
    val routeSamples = remember { mutableStateOf<List<RouteSimSample>>(emptyList()) }
    val schoolPoisJson = remember { mutableStateOf<String?>(null) }
    val routeSchoolPoisJson = remember { mutableStateOf<String?>(null) }
    val routeManeuvers = remember { mutableStateOf<List<RouteManeuver>>(emptyList()) }
    val showHikingReroutePrompt = remember { mutableStateOf(false) }
    val recalculatingRoute = remember { mutableStateOf(false) }
    val lastViaToastIndex = remember { mutableIntStateOf(0) }
    val graphFerryEdges = remember { mutableStateOf(0) }
    val driveHud = remember { mutableStateOf(MapHudPrefs.loadDriveHud(context)) }
    val drivingHoursSinceBreak = remember { mutableDoubleStateOf(0.0) }
    val pendingGpxExportRouteId = remember { mutableStateOf<String?>(null) }
    val savedRoutes = remember { mutableStateOf<List<FfiSavedRoute>>(emptyList()) }
    val pendingGpxExportFileName = remember { mutableStateOf<String?>(null) }
    val offRouteCoordinator = remember { OffRouteCoordinator() }
    val planJob = remember { mutableStateOf<Job?>(null) }
    val snapChoice = remember { SnapChoiceFlow() }
    val snapChoiceState = remember { mutableStateOf<SnapChoiceFlow.State>(SnapChoiceFlow.State.Idle) }
    val deviceLocaleTag = remember { Locale.getDefault().toLanguageTag() }
    val pendingGpxExportText = remember { mutableStateOf<String?>(null) }
    val hideChrome = remember { mutableStateOf(false) }
    val hideSearch = remember { mutableStateOf(false) }
    val showTools = remember { mutableStateOf(false) }
    val showDriveSettings = remember { mutableStateOf(false) }
    val showMapSettings = remember { mutableStateOf(false) }
    val styleEpoch = remember { mutableIntStateOf(0) }
    val showSavedPlaces = remember { mutableStateOf(false) }
    val showSavedRoutes = remember { mutableStateOf(false) }
    // Long-press sheet and saved places: the place a long-press marked, waiting for the
    // sheet's choice, and the saved places that the sheet saves to and the panel lists.
    val mapMarkPending = remember { mutableStateOf<MapMarkPending?>(null) }
    val savedPlaces = remember { mutableStateOf<List<FfiSavedPlace>>(emptyList()) }
    val onMapLongPress: (Double, Double) -> Unit = { lat, lon ->
        scope.launch(Dispatchers.IO) {
            runCatching { lookupLongPressLabel(lat, lon, onlinePlaceSearchEnabled, context, mapMarkPending, mapState, status) }
        }
    }
    // Screen core: the snap dialog's re-plan counter.
    val planRequest = remember { mutableIntStateOf(0) }
    // Screen core: deleting the planned route (the route's simulator, simulation and
    // approach guidance go with it), and whether its dialog is open.
    val simulatingRef = remember { AtomicBoolean(false) }
    val routeSimulator = remember { mutableStateOf<RouteSimulator?>(null) }
    val simulating = remember { mutableStateOf(false) }
    val approachGuidance = remember { mutableStateOf<ApproachGuidanceState?>(null) }
    val confirmDeleteRoute = remember { mutableStateOf(false) }
    // Screen core: the map data a failed plan lacked (MWM leaves, or a region).
    val missingLeaves = remember { mutableStateOf<List<String>>(emptyList()) }
    val missingCoverage = remember { mutableStateOf<MissingRegionCoverage?>(null) }
    // The planner refused a route many times longer than the direct way.
    val longerRoute = remember { mutableStateOf(false) }
    // The vehicle-limit coverage of the last planned route.
    val vehicleLimitsDataAvailable = remember { mutableStateOf(false) }
    val vehicleLimitsMissingLeaves = remember { mutableStateOf<List<String>>(emptyList()) }
    val vehicleLimitsPartialLeaves = remember { mutableStateOf<List<String>>(emptyList()) }
    // Map and drive settings panels: the rotation states the poller and the
    // map settings share, and the drive settings the poller reads, read back from their saves.
    val pendingRotationSnap = remember { mutableStateOf<Runnable?>(null) }
    val manualRotationSticky = remember { mutableStateOf(false) }
    val bearingApplyEpoch = remember { mutableIntStateOf(0) }
    val ecoEnabled = remember { mutableStateOf(ecoModeDefault(profile.value)) }
    val heightM = remember { mutableStateOf(loadVehicleLimits(dataDir.absolutePath).heightM?.toString().orEmpty()) }
    val bikeCapability = remember { mutableStateOf(loadBikeCapability(dataDir.absolutePath)) }
    val useNetworkedCabins = remember { mutableStateOf(loadUseNetworkedCabins(dataDir.absolutePath)) }
    val networkHutMember = remember { mutableStateOf(loadNetworkHutMember(dataDir.absolutePath)) }
    // Guidance (issue "Guidance and position"): the location loop hands each fix to the guidance
    // loop through applyFixRef, as the poller's debug fixes and the route simulator do.
    val applyFixRef = remember { AtomicReference<(Location) -> Unit>({ _ -> }) }
    val cameraWarning = remember { mutableStateOf(RoadSignWarningState()) }
    val signWarning = remember { mutableStateOf(RoadSignWarningState()) }
    val poiAhead = remember { mutableStateOf<Pair<String, String>?>(null) }
    // DATEX roadworks near the route for the HUD and the map; navi_datex_refresh bumps datexEpoch.
    val datexEpoch = remember { mutableIntStateOf(0) }
    val datexHud = remember { mutableStateOf(DatexHudState()) }
    val guidanceLoop = remember {
        val loop = DriveGuidanceLoop(
            context, scope, dataDir, progressTrackerRef, routeNotJoinedRef, offRouteCoordinator, mapState,
            routePlanStats, driveHud, approachGuidance, cameraWarning, signWarning, profile, showHikingReroutePrompt, recalculatingRoute,
            viaPoints, lastViaToastIndex, status, fromFollowsGps, poiAhead,
        )
        // A diagnostics log switched on stays on at the next start.
        LocationDiagnostics.restoreFromPrefs(context)
        applyFixRef.set(loop::onFix)
        loop
    }
    // Tools: the location diagnostics overlay its switch shows over the map.
    val showLocationDiagOverlay = remember { mutableStateOf(false) }
    val createGpxLauncher =
        rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/gpx+xml")) { uri: Uri? ->
            val text = pendingGpxExportText.value
            if (uri != null && text != null) {
                runCatching { context.contentResolver.openOutputStream(uri)?.use { it.write(text.toByteArray()) } }
                    .onFailure { e -> status.value = userFacingStatus("GPX export failed: ${e.message}") }
            }
            pendingGpxExportText.value = null
        }
    // The contract hands back Uri? (null when the user cancels); the poller's type has no `?`,
    // and type arguments are erased, so the launcher is the same object either way.
    @Suppress("UNCHECKED_CAST")
    val gpxLauncher = createGpxLauncher as ManagedActivityResultLauncher<String, Uri>
    val pollHandler = remember { Handler(Looper.getMainLooper()) }
    val poller =
        remember {
            NaviMapHookPoller(
                context = context,
                dataDir = dataDir,
                scope = scope,
                handler = pollHandler,
                simulatingRef = simulatingRef,
                progressTrackerRef = progressTrackerRef,
                routeNotJoinedRef = routeNotJoinedRef,
                applyFixRef = applyFixRef,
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
                drivingHoursSinceBreak = drivingHoursSinceBreak,
                mwmDrapeMap = false,
                status = status,
                pendingGpxExportRouteId = pendingGpxExportRouteId,
                createGpxLauncher = gpxLauncher,
                savedRoutes = savedRoutes,
                pendingGpxExportFileName = pendingGpxExportFileName,
                pendingGpxExportText = pendingGpxExportText,
                deviceLocaleTag = deviceLocaleTag,
                routeSimulator = routeSimulator,
                simulating = simulating,
                approachGuidance = approachGuidance,
                pendingRotationSnap = pendingRotationSnap,
                rotationSnapHandler = pollHandler,
                manualRotationSticky = manualRotationSticky,
                bearingApplyEpoch = bearingApplyEpoch,
                datexEpoch = datexEpoch,
                planAbort = planAbort,
                planningRoute = planningRoute,
                rerouteJob = mutableStateOf<Job?>(null),
                routePlanProgress = mutableStateOf(null),
                routePlanPct = mutableIntStateOf(0),
                planIndexingHintVisible = mutableStateOf(false),
                ecoEnabled = ecoEnabled,
                avoidMotorways = avoidMotorways,
                avoidTolls = avoidTolls,
                avoidFerries = avoidFerries,
                avoidTunnels = avoidTunnels,
                preferOfficialNetworks = preferOfficialNetworks,
                preferPilgrimRoutes = preferPilgrimRoutes,
                longTripEnabled = longTripEnabled,
                stayInCountry = stayInCountry,
                vehicleLimitsDataAvailable = vehicleLimitsDataAvailable,
                vehicleLimitsMissingLeaves = vehicleLimitsMissingLeaves,
                vehicleLimitsPartialLeaves = vehicleLimitsPartialLeaves,
                heightM = heightM,
                hideChrome = hideChrome,
                hideSearch = hideSearch,
                showTools = showTools,
                showDriveSettings = showDriveSettings,
                showMapSettings = showMapSettings,
                styleEpoch = styleEpoch,
                query = query,
                hits = hits,
                searchTarget = searchTarget,
                offRouteCoordinator = offRouteCoordinator,
                bikeCapability = bikeCapability,
                useNetworkedCabins = useNetworkedCabins,
                networkHutMember = networkHutMember,
                lastHookHideChrome = AtomicBoolean(false),
                lastHookHideSearch = AtomicBoolean(false),
                mapLayerCount = mutableIntStateOf(0),
                planRequest = planRequest,
            )
        }
    DisposableEffect(poller) {
        pollHandler.post(poller)
        onDispose { pollHandler.removeCallbacks(poller) }
    }
    // A submitted query replaces the search before it; its hits (or why there are none) come back
    // on the main thread.
    val submitSearch = {
        val trimmed = query.value.trim()
        if (trimmed.isNotEmpty()) {
            searchJob.value?.cancel()
            searchBusy.value = true
            status.value = context.getString(R.string.search_in_progress)
            searchJob.value =
                scope.launch(Dispatchers.IO) {
                    val outcome =
                        runSearchOutcome(
                            this, trimmed, dataDir, true, context, mapState, hits, searchBusy,
                            onlinePlaceSearchEnabled, nominatimBaseUrl,
                        )
                    withContext(Dispatchers.Main) {
                        searchBusy.value = false
                        hits.value = outcome.hits
                        status.value =
                            if (!outcome.dbReady && outcome.hits.isEmpty()) {
                                context.getString(R.string.search_maps_not_ready)
                            } else {
                                outcome.indexError ?: ""
                            }
                    }
                }
        }
    }
    // Plan runs the app's planner choice from From to To through the vias off the main thread; a
    // route that passes goes onto the map and into the HUD, a failure says why in the status line.
    // A start or destination off the road network opens the snap dialog for that end.
    // A planned route (from Plan, or a GPX line to navigate along) goes onto the map and into the HUD.
    val applyRoute: (CorridorRouteResult) -> Unit = { route ->
        applyPlannedRoute(
            route, dataDir, deviceLocaleTag, context, progressTrackerRef, offRouteCoordinator,
            routeNotJoinedRef, fromPoint, fromFollowsGps, viaPoints, toPoint, mapState,
            packManeuversJson, packSimSamplesJson, selectedGeofabrikPath, routePlanStats,
            routeSamples, schoolPoisJson, routeSchoolPoisJson, routeManeuvers, profile,
            showHikingReroutePrompt, recalculatingRoute, lastViaToastIndex, graphFerryEdges,
            driveHud, status, drivingHoursSinceBreak, pendingGpxExportRouteId, gpxLauncher,
            savedRoutes, pendingGpxExportFileName, pendingGpxExportText,
        )
    }
    // With no From set, a From that follows GPS starts at the fix.
    val planStart: () -> Waypoint? = {
        val s = mapState.value
        fromPoint.value ?: Waypoint(context.getString(R.string.label_my_position), s.gpsLat, s.gpsLon)
            .takeIf { fromFollowsGps.value && (s.gpsLat != 0.0 || s.gpsLon != 0.0) }
    }
    // "Use GPS as …": the fix becomes the search target's waypoint, then takes the name of the
    // nearest indexed place.
    val useGpsAs: (Double, Double) -> Unit = { lat, lon ->
        val target = searchTarget.value
        val hit = PlaceHit(0, context.getString(R.string.label_my_position), "gps", lat, lon, "", "", "")
        if (applyHit(hit, target, false, true, searchTarget, fromPoint, fromFollowsGps, toPoint, viaPoints, status, mapState, hits, query)) {
            if (target == SearchTarget.From) fromFollowsGps.value = true
            scope.launch(Dispatchers.IO) {
                runCatching {
                    upgradeClickedWaypoint(
                        onlinePlaceSearchEnabled, context, target, lat, lon, fromPoint, toPoint, viaPoints, searchTarget,
                        fromFollowsGps, status, mapState, hits, query,
                    )
                }
            }
        }
    }
    lateinit var startPlan: () -> Unit
    startPlan = {
        val from = planStart()
        val to = toPoint.value
        if (from != null && to != null) {
            // The native plan of an earlier job stops too, not only the coroutine that waits for it.
            if (planJob.value?.isActive == true) cancelInFlightPlan()
            planJob.value?.cancel()
            planAbort.set(false)
            planningRoute.value = true
            planJob.value =
                scope.launch {
                    val result =
                        runCatching {
                            withContext(Dispatchers.IO) {
                                // A long trip queues the regions along the way for download first.
                                if (longTripEnabled.value) {
                                    status.value = enableLongTripCorridor(context, (listOf(from) + viaPoints.value + to).map { it.lat to it.lon })
                                }
                                val pbf = resolveRegionPbf(dataDir)
                                planRouteResult(
                                    ecoEnabled.value, MwmProductionPlanner.shouldUse(context), planAbort, from,
                                    System.currentTimeMillis(), context, pbf, dataDir,
                                    // The hiking graph reads the route's points as [lat, lon] pairs.
                                    latLonPairsToJson((listOf(from) + viaPoints.value + to).map { it.lat to it.lon }),
                                    pbf?.parentFile?.absolutePath, null, profile,
                                    // The planner reads the destination as a non-null state.
                                    mutableStateOf(to), viaPoints, avoidMotorways, avoidTolls, avoidFerries,
                                    avoidTunnels, preferOfficialNetworks, preferPilgrimRoutes, longTripEnabled,
                                    mutableStateOf(false), mutableStateOf(false), stayInCountry,
                                    mutableStateOf(""), status,
                                )
                            }
                        }
                    if (isActive) planningRoute.value = false
                    result.onSuccess { route ->
                        if (route.report.contains("PASS")) {
                            applyRoute(route)
                            // The route's vehicle-limit coverage; the status warns of it where the profile has limits.
                            val coverage = VehicleRestrictionUi.parseCoverage(route.report)
                            vehicleLimitsDataAvailable.value = coverage.dataAvailable
                            vehicleLimitsMissingLeaves.value = coverage.missingLeaves
                            vehicleLimitsPartialLeaves.value = coverage.partialLeaves
                            val height = heightM.value.toDoubleOrNull()
                            VehicleRestrictionUi.routeWarningText(
                                profile.value, height, coverage.dataAvailable, coverage.missingLeaves,
                                context.getString(R.string.vehicle_limits_not_yet_applied_banner),
                                context.getString(R.string.vehicle_limits_unavailable_for_region), coverage.partialLeaves,
                                context.getString(R.string.vehicle_limits_partly_available_for_region),
                                context.getString(R.string.vehicle_limits_applied_where_available),
                            )?.let { status.value = VehicleRestrictionUi.appendPlanWarning(status.value, it, profile.value, height, coverage.dataAvailable) }
                        } else if (route.searchTerminateReason != "cancelled") {
                            val role = SnapChoiceFlow.roleFromReport(route.report)
                            // Missing MWM leaves, or no region file at all, ask for map data first.
                            val leaves = Regex("missing_leaves=(\\S+)").find(route.report)?.groupValues?.get(1)?.split(',').orEmpty()
                            if (leaves.isNotEmpty()) {
                                missingLeaves.value = leaves
                            } else if (role == null && resolveRegionPbf(dataDir) == null) {
                                val toPath = RegionCoverage.suggestGeofabrikPath(to.lat, to.lon)
                                val fromPath = RegionCoverage.suggestGeofabrikPath(from.lat, from.lon)
                                missingCoverage.value =
                                    MissingRegionCoverage(
                                        "end", to.name, to.lat, to.lon, toPath ?: fromPath.orEmpty(), fromPath != toPath,
                                        route.report.lines().firstOrNull { it.startsWith("FAIL") }.orEmpty(),
                                    )
                            }
                            longerRoute.value = route.report.contains("absurd_detour=true")
                            val end = if (role == NotOnRoadRole.END) to else from
                            snapChoice.onRouteFailed(role, end.lat, end.lon)
                            snapChoiceState.value = snapChoice.state
                            // With no region the status says which map data is needed, as the dialog does.
                            status.value = if (leaves.isEmpty() && role == null && missingCoverage.value != null) {
                                missingCoverage.value!!.localizedMessage(context.resources)
                            } else {
                                userFacingStatus(route.report.lines().firstOrNull { it.startsWith("FAIL") } ?: route.report)
                            }
                        }
                    }.onFailure { e ->
                        if (e !is CancellationException) status.value = userFacingStatus("Route failed: ${e.message}")
                    }
                }
        }
    }
    // Saved routes and GPX: exports go through RouteGpxExportLambda to the document
    // picker, a saved route loads into the planner and is planned again, and the GPX card's line
    // becomes the route (Navigate along) or its start the destination (Route to start).
    val exportGpx =
        remember {
            RouteGpxExportLambda.create(
                context, gpxLauncher, pendingGpxExportRouteId, pendingGpxExportFileName, pendingGpxExportText, scope, mapState,
            )
        }
    val exportRoute: (FfiSavedRoute?) -> Unit = { route ->
        pendingGpxExportRouteId.value = route?.id
        pendingGpxExportFileName.value = (route?.let { "${it.startName}-${it.endName}" } ?: "route") + ".gpx"
        exportGpx()
    }
    val loadRoute: (FfiSavedRoute) -> Unit = { route ->
        fromPoint.value = Waypoint(route.startName, route.startLat, route.startLon)
        fromFollowsGps.value = false
        toPoint.value = Waypoint(route.endName, route.endLat, route.endLon)
        viaPoints.value =
            runCatching {
                val vias = JSONArray(route.viaJson)
                (0 until vias.length()).map { i -> vias.getJSONObject(i).let { Waypoint(it.optString("name"), it.getDouble("lat"), it.getDouble("lon")) } }
            }.getOrDefault(emptyList())
        runCatching { profile.value = TravelProfile.valueOf(route.profile) }
        startPlan()
    }
    val navigateAlongGpx: (GpxImport.Line) -> Unit = { line ->
        val n = line.latlon.size
        fromPoint.value = Waypoint(line.name, line.latlon[0], line.latlon[1])
        fromFollowsGps.value = false
        toPoint.value = Waypoint(line.name, line.latlon[n - 2], line.latlon[n - 1])
        viaPoints.value = emptyList()
        val route = MwmProductionPlanner.trackRoute(profile.value, line.latlon, line.lengthM, line.ascentM ?: 0.0, line.name)
        applyRoute(route)
        GpxImport.noteAction(context.getString(R.string.gpx_navigating))
    }
    val routeToGpxStart: (GpxImport.Line) -> Unit = { line ->
        toPoint.value = Waypoint(line.name, line.latlon[0], line.latlon[1])
        GpxImport.noteAction(context.getString(R.string.gpx_route_to_start_set))
        startPlan()
    }
    // A confirmed snap moves the end off the road onto it and counts planRequest up: plan again.
    LaunchedEffect(planRequest.intValue) { if (planRequest.intValue > 0) startPlan() }
    // The off-trail dialog's Recalculate: the screen's lambda class for it, with startRerouteFromCurrent's states.
    val recalculate =
        OffTrailRecalculateButtonLambda.create(
            planAbort, scope, context, dataDir, offRouteCoordinator, deviceLocaleTag, progressTrackerRef, routeNotJoinedRef,
            gpxLauncher, recalculatingRoute, planningRoute, toPoint, mapState, viaPoints, remember { mutableStateOf<Job?>(null) },
            remember { mutableStateOf<String?>(null) }, status, remember { mutableIntStateOf(0) }, remember { mutableStateOf(false) },
            profile, ecoEnabled, avoidMotorways, avoidTolls, avoidFerries, avoidTunnels, preferOfficialNetworks,
            preferPilgrimRoutes, longTripEnabled, stayInCountry, fromPoint, fromFollowsGps, packManeuversJson, packSimSamplesJson,
            selectedGeofabrikPath, routePlanStats, routeSamples, schoolPoisJson, routeSchoolPoisJson, routeManeuvers,
            showHikingReroutePrompt, lastViaToastIndex, graphFerryEdges, driveHud, drivingHoursSinceBreak,
            pendingGpxExportRouteId, savedRoutes, pendingGpxExportFileName, pendingGpxExportText, remember { mutableStateOf(false) },
            remember { mutableStateOf(emptyList<String>()) }, remember { mutableStateOf(emptyList<String>()) }, heightM,
        )
    OffTrailDialog(showHikingReroutePrompt, offRouteCoordinator, status, recalculate)
    RouteSnapChoiceDialog(
        state = snapChoiceState.value,
        onRequestSnap = RequestSnapToRoadLambda.create(snapChoice, scope, snapChoiceState, profile),
        onConfirm = ConfirmSnapToRoadLambda.create(snapChoice, snapChoiceState, context, fromPoint, toPoint, planRequest),
        onDismiss = DismissSnapChoiceLambda.create(snapChoice, snapChoiceState),
    )
    // The debug extra navi_search_ui_q fills the search field and, with navi_search_ui_submit,
    // submits it; checked with the hooks' 250 ms beat, so an extra from onNewIntent is taken too.
    DisposableEffect(pollHandler) {
        val searchUiHook =
            object : Runnable {
                override fun run() {
                    NaviMapTestHooks.pendingSearchUiQuery?.let { (q, submit) ->
                        NaviMapTestHooks.setPendingSearchUiQuery(null)
                        query.value = q
                        if (submit) submitSearch()
                    }
                    pollHandler.postDelayed(this, 250L)
                }
            }
        pollHandler.post(searchUiHook)
        onDispose { pollHandler.removeCallbacks(searchUiHook) }
    }
    if (missingLeaves.value.isNotEmpty()) {
        val leaves = missingLeaves.value
        MwmMissingMapsDialog(
            leaves = leaves,
            onDownload = {
                missingLeaves.value = emptyList()
                MwmMapDownloader.install(context, leaves, leaves.joinToString(", ") { it.replace('_', ' ') })
            },
            onDismiss = { missingLeaves.value = emptyList() },
        )
    }
    missingCoverage.value?.let { coverage ->
        MissingRegionCoverageDialog(
            coverage = coverage,
            onOpenTools = {
                missingCoverage.value = null
                showTools.value = true
            },
            onDismiss = { missingCoverage.value = null },
        )
    }
    // "Use longer route" lets the planner take the detour for the next plan, and plans again.
    if (longerRoute.value) {
        AlertDialog(
            onDismissRequest = { longerRoute.value = false },
            title = MainActivityLabels.longerRouteTitle,
            text = { Text(status.value) },
            confirmButton = {
                TextButton(
                    onClick = {
                        longerRoute.value = false
                        setAcceptAbsurdDetour(true)
                        startPlan()
                    },
                    modifier = Modifier.testTag("btn_use_longer_route"),
                    content = MainActivityLabels.longerRouteAcceptLabel,
                )
            },
            dismissButton = { TextButton(onClick = { longerRoute.value = false }) { Text(stringResource(R.string.action_cancel)) } },
        )
    }
    if (confirmDeleteRoute.value) {
        DeleteRouteDialog(
            onDelete = {
                confirmDeleteRoute.value = false
                clearActiveRoute(
                    simulatingRef, progressTrackerRef, routeSimulator, simulating, routeSamples, routeManeuvers,
                    packManeuversJson, packSimSamplesJson, lastViaToastIndex, mapState, driveHud, approachGuidance,
                    graphFerryEdges, routePlanStats, status, "Route deleted",
                )
            },
            onDismiss = { confirmDeleteRoute.value = false },
        )
    }
    // Location access is asked for at the start; when it is refused, or location is off, the
    // GPS warning shows, and its "Enable" opens the settings that fix it.
    val hasLocationPermission =
        remember { mutableStateOf(ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) }
    val locationAnswered = remember { mutableStateOf(false) }
    val gpsWarning = remember { mutableStateOf<Boolean?>(null) }
    val onLocationPermission =
        remember { LocationPermissionResultWithTimeoutLambda.create(context, hasLocationPermission, mutableStateOf(0), mutableStateOf(false), mutableIntStateOf(0)) }
    val locationPermissionLauncher =
        rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            onLocationPermission(granted)
            locationAnswered.value = true
        }
    NaviLocationUpdates(applyFixRef, simulatingRef, hasLocationPermission.value)
    // B18: the route's street names in the UI's language, on each plan and after a locale change
    // (uiRevision); the planned names stay in packManeuversJson, so a switch back finds them.
    LaunchedEffect(uiRevision, routePlanStats.value) {
        val planned = packManeuversJson.value ?: return@LaunchedEffect
        val (maneuversJson, samplesJson) = localizeNaviRouteStreets(
            dataDir, context.resources.configuration.locales[0].toLanguageTag(), mutableStateOf(selectedGeofabrikPath.value.orEmpty()),
            mutableStateOf(planned), mutableStateOf(packSimSamplesJson.value.orEmpty()),
        )
        if (samplesJson != null && progressTrackerRef.get() != null) {
            routeManeuvers.value = RouteManeuver.parseList(maneuversJson)
            progressTrackerRef.set(RouteProgressTracker(parseRouteSimSamples(samplesJson), routeManeuvers.value))
        }
    }
    // The drive settings' DATEX host answers the roadworks near the route, on each plan and datexEpoch.
    LaunchedEffect(routePlanStats.value, datexEpoch.intValue) {
        val pts = parsePolylineLatLon(mapState.value.polyline)
        if (pts.size < 4 || !MapHudPrefs.loadDatexPluginEnabled(context)) return@LaunchedEffect run { datexHud.value = DatexHudState() }
        val answer = withContext(Dispatchers.IO) {
            // The polyline is "lon,lat" pairs; parsePolylineLatLon gives them back as lat,lon.
            refreshRaw(
                MapHudPrefs.loadDatexHost(context), MapHudPrefs.loadDatexPort(context),
                latLonPairsToJson((0 until pts.size / 2).map { pts[it * 2] to pts[it * 2 + 1] }),
                NetworkUnmetered.isWifiOrEthernet(context), File(dataDir, "datex_cache").absolutePath, mutableStateOf(false),
            )
        }
        val json = JSONObject(answer)
        val active = json.optJSONArray("active") ?: JSONArray()
        datexHud.value = DatexHudState(json.optBoolean("overlay_enabled"), active.length(), active.toString())
    }
    LaunchedEffect(Unit) {
        if (!hasLocationPermission.value) locationPermissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
    }
    LaunchedEffect(locationAnswered.value, hasLocationPermission.value) {
        val locationOn = context.getSystemService(LocationManager::class.java)?.let { LocationManagerCompat.isLocationEnabled(it) } ?: false
        if ((locationAnswered.value && !hasLocationPermission.value) || (hasLocationPermission.value && !locationOn)) gpsWarning.value = true
    }
    LaunchedEffect(gpsWarning.value) {
        if (gpsWarning.value == false) {
            gpsWarning.value = null
            val action = if (hasLocationPermission.value) Settings.ACTION_LOCATION_SOURCE_SETTINGS else Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            runCatching {
                context.startActivity(Intent(action).apply { if (!hasLocationPermission.value) data = Uri.fromParts("package", context.packageName, null) })
            }
        }
    }
    if (gpsWarning.value == true) {
        GpsWarningDialog(onConfirm = GpsWarningConfirmLambda.create(gpsWarning), onDismiss = GpsWarningDismissLambda.create(gpsWarning))
    }
    // B10: the start reads the installed packs (InstalledMaps) and writes their snapshot.
    LaunchedEffect(Unit) { withContext(Dispatchers.IO) { refreshInstalledMaps(context) } }
    // B11: while the screen shows, the indexing tick builds the place index of each installed
    // region whose search is not ready, so its places can be found; its line goes to the status.
    // The tick runs on a thread of its own and comes back through the looper.
    DisposableEffect(pollHandler) {
        val shown = AtomicBoolean(true)
        val indexTick =
            object : Runnable {
                override fun run() {
                    val regionPath = selectedGeofabrikPath.value.orEmpty()
                    val planning = planningRoute.value
                    Thread({
                        val tick = runCatching { naviMapTick(dataDir, regionPath, planning, context) }.getOrNull()
                        pollHandler.post {
                            if (!shown.get()) return@post
                            // A place index set aside at the start says once which regions it rebuilds.
                            val rebuilding = PlaceIndexRebuildNotice.takeLine()
                            if (rebuilding != null) {
                                status.value = rebuilding
                            } else if (tick?.pushPlaceToStatus == true) {
                                status.value = tick.placeLine
                            } else if (tick?.pushIndexedToStatus == true) {
                                status.value = tick.indexedLine
                            }
                            pollHandler.postDelayed(this, if (tick?.busy == true) 1_000L else 5_000L)
                        }
                    }, "NaviMapTick").start()
                }
            }
        pollHandler.post(indexTick)
        onDispose {
            shown.set(false)
            pollHandler.removeCallbacks(indexTick)
        }
    }
    Box(modifier = Modifier.fillMaxSize().testTag("navi_map_screen")) {
        NaviMapLibreView(
            mapState = mapState, modifier = Modifier.fillMaxSize(), styleEpoch = styleEpoch.intValue, onMapLongPress = onMapLongPress,
            driveHud = driveHud.value, datexHud = datexHud.value,
        )
        if (showLocationDiagOverlay.value) Box(modifier = Modifier.align(Alignment.CenterStart)) { LocationDiagnosticsOverlay() }
        // navi_hide_chrome hides the search and planner and the HUD; the search-chrome hook the first two.
        if (!hideChrome.value && !hideSearch.value) Surface(
            modifier = Modifier.align(Alignment.TopCenter).fillMaxWidth().padding(8.dp),
            shape = MaterialTheme.shapes.medium,
            tonalElevation = 3.dp,
            shadowElevation = 3.dp,
        ) {
            Column(modifier = Modifier.padding(8.dp)) {
                NaviSearchField(
                    query = query,
                    searchTarget = searchTarget,
                    viaCount = viaPoints.value.size,
                    onSubmit = submitSearch,
                )
                if (hits.value.isNotEmpty()) {
                    NaviSearchHits(hits = hits.value) { hit ->
                        applyHit(
                            hit, searchTarget.value, forceMapView = true, userSourced = false, searchTarget,
                            fromPoint, fromFollowsGps, toPoint, viaPoints, status, mapState, hits, query,
                        )
                    }
                }
                NaviPlannerRows(fromPoint = fromPoint, viaPoints = viaPoints, toPoint = toPoint)
                mapState.value.takeIf { it.gpsLat != 0.0 || it.gpsLon != 0.0 }?.let { fix ->
                    TextButton(onClick = { useGpsAs(fix.gpsLat, fix.gpsLon) }, modifier = Modifier.testTag("btn_use_gps")) {
                        NaviText(
                            text = stringResource(
                                when (searchTarget.value) {
                                    SearchTarget.From -> R.string.action_use_gps_as_from
                                    SearchTarget.To -> R.string.action_use_gps_as_to
                                    SearchTarget.Via -> R.string.action_use_gps_as_via
                                },
                            ),
                        )
                    }
                }
                NaviRouteOptions(profile, avoidTolls, avoidFerries, avoidTunnels, ecoEnabled, longTripEnabled)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Button(
                        onClick = startPlan,
                        enabled = !planningRoute.value && planStart() != null && toPoint.value != null,
                        modifier = Modifier.testTag("plan_route"),
                    ) {
                        NaviText(text = stringResource(if (planningRoute.value) R.string.action_planning else R.string.action_plan_route))
                    }
                    if (planningRoute.value) {
                        TextButton(
                            onClick = {
                                planAbort.set(true)
                                // The native plan stops at its next check, not only the coroutine that waits for it.
                                cancelInFlightPlan()
                                planJob.value?.cancel()
                                planningRoute.value = false
                            },
                            modifier = Modifier.testTag("cancel_plan"),
                        ) { NaviText(text = stringResource(R.string.action_cancel)) }
                    }
                    if (routePlanStats.value != null) {
                        TextButton(
                            onClick = { confirmDeleteRoute.value = true },
                            modifier = Modifier.testTag("btn_delete_route"),
                            content = MainActivityLabels.deleteRouteLabel,
                        )
                    }
                    routePlanStats.value?.let { stats ->
                        Text(
                            text = String.format(Locale.getDefault(), "%s: %.1f km", stringResource(R.string.label_distance), stats.distanceKm),
                            modifier = Modifier.testTag("route_distance"),
                        )
                    }
                }
                if (status.value.isNotEmpty()) {
                    Text(text = status.value, modifier = Modifier.testTag("map_status"))
                }
                NaviPanelButtons(showTools, showMapSettings, showDriveSettings, showSavedPlaces, showSavedRoutes)
            }
        }
        if (routePlanStats.value != null && !hideChrome.value) {
            NaviDriveHud(
                hud = driveHud.value, approach = approachGuidance.value, cameraWarning = cameraWarning.value,
                signWarning = signWarning.value, estimated = mapState.value.gpsEstimated,
                poiAhead = poiAhead.value?.second, onDismissPoi = guidanceLoop::dismissPoi, datex = datexHud.value,
                modifier = Modifier.align(Alignment.BottomStart).padding(8.dp),
            )
        }
        // The weather chip shows with the weather overlay, which the map settings switch (styleEpoch tells of it).
        if (remember(styleEpoch.intValue) { MapHudPrefs.loadWeatherOverlay(context) }) {
            WeatherHudChip(dataDir, mapState, modifier = Modifier.align(Alignment.BottomEnd).padding(8.dp))
        }
        if (showTools.value || showMapSettings.value || showDriveSettings.value || showSavedPlaces.value || showSavedRoutes.value) {
            NaviPanelSurface(modifier = Modifier.align(Alignment.BottomCenter)) {
                if (showTools.value) ToolsPanel(scope, status, mapState, styleEpoch, showTools, showLocationDiagOverlay)
                if (showMapSettings.value) {
                    MapSettingsPanel(
                        driveHud, styleEpoch, mapState, manualRotationSticky, pendingRotationSnap, pollHandler, bearingApplyEpoch,
                    )
                }
                if (showDriveSettings.value) {
                    DriveSettingsPanel(
                        dataDir, showDriveSettings, profile, ecoEnabled, driveHud, drivingHoursSinceBreak, status, heightM, preferPilgrimRoutes,
                        preferOfficialNetworks, useNetworkedCabins, onlinePlaceSearchEnabled, nominatimBaseUrl,
                    )
                }
                if (showSavedPlaces.value) {
                    SavedPlacesPanel(
                        dataDir, savedPlaces, showSavedPlaces, mapMarkPending, searchTarget, fromPoint, fromFollowsGps,
                        toPoint, viaPoints, status, mapState, hits, query,
                    )
                }
                if (showSavedRoutes.value) {
                    SavedRoutesPanel(
                        dataDir, savedRoutes, mapState, profile, routePlanStats, status, onLoad = loadRoute, onExport = exportRoute,
                        // The poller clears the route the way the planner's delete does ("Route deleted").
                        onDeletePlanned = { NaviMapTestHooks.requestClearRoute = true },
                        onClose = { showSavedRoutes.value = false },
                    )
                }
            }
        }
        mapMarkPending.value?.let { mark ->
            MapLongPressSheet(
                mark, dataDir, mapMarkPending, searchTarget, fromPoint, fromFollowsGps, toPoint, viaPoints, status,
                mapState, hits, query, savedPlaces, showSavedPlaces, modifier = Modifier.align(Alignment.BottomCenter),
            )
        }
        GpxImportHost(modifier = Modifier.align(Alignment.BottomCenter), onNavigateAlong = navigateAlongGpx, onRouteToStart = routeToGpxStart)
        // The map migration's offer (at start), progress and done dialog, and the map storage screen.
        MwmMigrationHost()
    }
}
