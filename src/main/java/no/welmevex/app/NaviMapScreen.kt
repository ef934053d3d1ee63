package no.welmevex.app

import android.net.Uri
import android.os.Handler
import android.os.Looper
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
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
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
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import uniffi.navi.FfiComapsRouteCode
import uniffi.navi.FfiSavedRoute
import uniffi.navi.PlaceHit
import uniffi.navi.TravelProfile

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
    val preferOfficialNetworks = remember { mutableStateOf(false) }
    val preferPilgrimRoutes = remember { mutableStateOf(false) }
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
    val driveHud = remember { mutableStateOf(DriveHudState()) }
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
    // Tools: the location diagnostics overlay its switch shows over the map.
    val showLocationDiagOverlay = remember { mutableStateOf(false) }
    val createGpxLauncher =
        rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/gpx+xml")) { uri: Uri? ->
            val text = pendingGpxExportText.value
            if (uri != null && text != null) {
                runCatching { context.contentResolver.openOutputStream(uri)?.use { it.write(text.toByteArray()) } }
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
                simulatingRef = AtomicBoolean(false),
                progressTrackerRef = progressTrackerRef,
                routeNotJoinedRef = routeNotJoinedRef,
                applyFixRef = AtomicReference({ _ -> }),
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
                routeSimulator = mutableStateOf(null),
                simulating = mutableStateOf(false),
                approachGuidance = mutableStateOf(null),
                pendingRotationSnap = mutableStateOf(null),
                rotationSnapHandler = pollHandler,
                manualRotationSticky = mutableStateOf(false),
                bearingApplyEpoch = mutableIntStateOf(0),
                datexEpoch = mutableIntStateOf(0),
                planAbort = planAbort,
                planningRoute = planningRoute,
                rerouteJob = mutableStateOf<Job?>(null),
                routePlanProgress = mutableStateOf(null),
                routePlanPct = mutableIntStateOf(0),
                planIndexingHintVisible = mutableStateOf(false),
                ecoEnabled = mutableStateOf(false),
                avoidMotorways = avoidMotorways,
                avoidTolls = avoidTolls,
                avoidFerries = avoidFerries,
                avoidTunnels = avoidTunnels,
                preferOfficialNetworks = preferOfficialNetworks,
                preferPilgrimRoutes = preferPilgrimRoutes,
                longTripEnabled = longTripEnabled,
                stayInCountry = stayInCountry,
                vehicleLimitsDataAvailable = mutableStateOf(false),
                vehicleLimitsMissingLeaves = mutableStateOf(emptyList()),
                vehicleLimitsPartialLeaves = mutableStateOf(emptyList()),
                heightM = mutableStateOf(""),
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
                bikeCapability = mutableStateOf(""),
                useNetworkedCabins = mutableStateOf(false),
                networkHutMember = mutableStateOf(false),
                lastHookHideChrome = AtomicBoolean(false),
                lastHookHideSearch = AtomicBoolean(false),
                mapLayerCount = mutableIntStateOf(0),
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
                            outcome.indexError
                                ?: if (!outcome.dbReady && outcome.hits.isEmpty()) {
                                    context.getString(R.string.search_maps_not_ready)
                                } else {
                                    ""
                                }
                    }
                }
        }
    }
    // Plan runs the app's planner choice from From to To through the vias off the main thread; a
    // route that passes goes onto the map and into the HUD, a failure says why in the status line.
    // A start or destination off the road network opens the snap dialog for that end.
    lateinit var startPlan: () -> Unit
    startPlan = {
        val from = fromPoint.value
        val to = toPoint.value
        if (from != null && to != null) {
            planJob.value?.cancel()
            planAbort.set(false)
            planningRoute.value = true
            planJob.value =
                scope.launch {
                    val result =
                        runCatching {
                            withContext(Dispatchers.IO) {
                                val pbf = resolveRegionPbf(dataDir)
                                planRouteResult(
                                    false, MwmProductionPlanner.shouldUse(context), planAbort, from,
                                    System.currentTimeMillis(), context, pbf, dataDir, "[]",
                                    pbf?.parentFile?.absolutePath, null, profile,
                                    // The planner reads the destination as a non-null state.
                                    mutableStateOf(to), viaPoints, avoidMotorways, avoidTolls, avoidFerries,
                                    avoidTunnels, preferOfficialNetworks, preferPilgrimRoutes, longTripEnabled,
                                    mutableStateOf(false), mutableStateOf(false), stayInCountry,
                                    mutableStateOf(""), status,
                                )
                            }
                        }
                    planningRoute.value = false
                    result.onSuccess { route ->
                        if (route.report.contains("PASS")) {
                            applyPlannedRoute(
                                route, dataDir, deviceLocaleTag, context, progressTrackerRef, offRouteCoordinator,
                                routeNotJoinedRef, fromPoint, fromFollowsGps, viaPoints, toPoint, mapState,
                                packManeuversJson, packSimSamplesJson, selectedGeofabrikPath, routePlanStats,
                                routeSamples, schoolPoisJson, routeSchoolPoisJson, routeManeuvers, profile,
                                showHikingReroutePrompt, recalculatingRoute, lastViaToastIndex, graphFerryEdges,
                                driveHud, status, drivingHoursSinceBreak, pendingGpxExportRouteId, gpxLauncher,
                                savedRoutes, pendingGpxExportFileName, pendingGpxExportText,
                            )
                        } else if (route.searchTerminateReason != "cancelled") {
                            val role = SnapChoiceFlow.roleFromReport(route.report)
                            val end = if (role == NotOnRoadRole.END) to else from
                            snapChoice.onRouteFailed(role, end.lat, end.lon)
                            snapChoiceState.value = snapChoice.state
                            status.value = userFacingStatus(route.report.lines().firstOrNull { it.startsWith("FAIL") } ?: route.report)
                        }
                    }.onFailure { e ->
                        if (e !is CancellationException) status.value = userFacingStatus("Route failed: ${e.message}")
                    }
                }
        }
    }
    RouteSnapChoiceDialog(
        state = snapChoiceState.value,
        onRequestSnap = {
            snapChoice.requestSnap()?.let { lookup ->
                snapChoiceState.value = lookup
                val code =
                    if (lookup.role == NotOnRoadRole.END) FfiComapsRouteCode.END_NOT_ON_ROAD else FfiComapsRouteCode.START_NOT_ON_ROAD
                scope.launch { requestSnap(snapChoice, code, lookup, profile, snapChoiceState) }
            }
        },
        onConfirm = {
            snapChoice.confirm()?.let { offer ->
                // The end that was off the road moves to the road it was snapped to, and the
                // route is planned again.
                if (offer.role == NotOnRoadRole.END) {
                    toPoint.value = toPoint.value?.copy(lat = offer.snapLat, lon = offer.snapLon)
                } else {
                    fromPoint.value = fromPoint.value?.copy(lat = offer.snapLat, lon = offer.snapLon)
                    fromFollowsGps.value = false
                }
                startPlan()
            }
            snapChoiceState.value = snapChoice.state
        },
        onDismiss = {
            snapChoice.dismiss()
            snapChoiceState.value = snapChoice.state
        },
    )
    Box(modifier = Modifier.fillMaxSize().testTag("navi_map_screen")) {
        NaviMapLibreView(mapState = mapState, modifier = Modifier.fillMaxSize())
        if (showLocationDiagOverlay.value) Box(modifier = Modifier.align(Alignment.CenterStart)) { LocationDiagnosticsOverlay() }
        Surface(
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
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Button(
                        onClick = startPlan,
                        enabled = !planningRoute.value && fromPoint.value != null && toPoint.value != null,
                        modifier = Modifier.testTag("plan_route"),
                    ) {
                        NaviText(text = stringResource(if (planningRoute.value) R.string.action_planning else R.string.action_plan_route))
                    }
                    if (planningRoute.value) {
                        TextButton(
                            onClick = {
                                planAbort.set(true)
                                planJob.value?.cancel()
                                planningRoute.value = false
                            },
                            modifier = Modifier.testTag("cancel_plan"),
                        ) { NaviText(text = stringResource(R.string.action_cancel)) }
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
        if (showTools.value || showMapSettings.value || showDriveSettings.value || showSavedPlaces.value || showSavedRoutes.value) {
            NaviPanelSurface(modifier = Modifier.align(Alignment.BottomCenter)) {
                if (showTools.value) ToolsPanel(scope, status, mapState, styleEpoch, showTools, showLocationDiagOverlay)
                if (showMapSettings.value) MapSettingsPanel()
                if (showDriveSettings.value) DriveSettingsPanel()
                if (showSavedPlaces.value) SavedPlacesPanel()
                if (showSavedRoutes.value) SavedRoutesPanel()
            }
        }
        // The map migration's offer (at start), progress and done dialog, and the map storage screen.
        MwmMigrationHost()
    }
}
