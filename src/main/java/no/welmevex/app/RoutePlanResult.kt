/*
 * Turns the current planner settings into one CorridorRouteResult by picking one of four paths. A
 * test hook can serve a staged hiking route from device fixture files. Otherwise, when
 * useMwmPlanner is set, MwmProductionPlanner runs. When it is not, hiking profiles use
 * planHikingRoute and every other profile uses planCarRoute. The MWM and car paths check
 * planAbort, hold RoutePlanGate only around the planner call, and release it in a finally block.
 * Each early refusal and each thrown error, except coroutine cancellation, comes back as a result
 * whose report starts with FAIL.
 */
package no.welmevex.app

import android.content.Context
import android.util.Log
import androidx.compose.runtime.MutableState
import java.io.File
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import uniffi.navi.CorridorRouteResult
import uniffi.navi.FfiLatLon
import uniffi.navi.FfiTollPolicy
import uniffi.navi.TravelProfile
import uniffi.navi.cancelInFlightPlan
import uniffi.navi.countryIsoAt
import uniffi.navi.loadVehicleLimits
import uniffi.navi.planCarRoute
import uniffi.navi.planHikingRoute

/**
 * Reads each MutableState's value at the moment it is needed and writes only
 * routePlanProgressState and statusState. The hiking and car paths need a non-null pbf, and the
 * car path also needs a non-null planPackDirPath. Without them, the !! throws and the outer catch
 * returns a fail result.
 */
internal suspend fun planRouteResult(
    ecoForPlan: Boolean,
    useMwmPlanner: Boolean,
    planAbort: AtomicBoolean,
    start: Waypoint,
    planStarted: Long,
    context: Context,
    pbf: File?,
    dataDir: File,
    wpsJson: String,
    planPackDirPath: String?,
    longTripPackDir: File?,
    profileState: MutableState<TravelProfile>,
    toPointState: MutableState<Waypoint>,
    viaPointsState: MutableState<List<Waypoint>>,
    avoidMotorwaysState: MutableState<Boolean>,
    avoidTollsState: MutableState<Boolean>,
    avoidFerriesState: MutableState<Boolean>,
    avoidTunnelsState: MutableState<Boolean>,
    preferOfficialState: MutableState<Boolean>,
    preferPilgrimState: MutableState<Boolean>,
    longTripEnabledState: MutableState<Boolean>,
    campingPluginState: MutableState<Boolean>,
    campingProfessionalState: MutableState<Boolean>,
    stayInCountryState: MutableState<Boolean>,
    routePlanProgressState: MutableState<String>,
    statusState: MutableState<String>,
): CorridorRouteResult { return try {
    // Fixed fixture locations on the device; the staged path below reads them only when the test
    // hook flag is set and the polyline file exists.
    val stagedHikeRoute = File("/data/local/tmp/navi_fixtures/skolla_rondvassbu.polyline.txt")
    val stagedHikeBreaks = File("/data/local/tmp/navi_fixtures/skolla_rondvassbu.breaks.json")
    // Test hook: serve a staged hiking route from device fixtures instead of planning.
    if (profileState.value == TravelProfile.HIKING &&
        NaviMapTestHooks.preferStagedHikingRoute &&
        stagedHikeRoute.isFile
    ) {
        // The staged path reports 50 percent at once and skips both the planAbort check and
        // RoutePlanGate.
        RoutingPlanLog.progress(50, ecoForPlan, "staged")
        val polyline = stagedHikeRoute.readText().trim()
        // A missing breaks file becomes an empty JSON array, so later parsing still gets valid
        // JSON; the samples file below is handled the same way.
        val breaksJson =
            if (stagedHikeBreaks.isFile) stagedHikeBreaks.readText().trim() else "[]"
        val stagedHikeSamples =
            File("/data/local/tmp/navi_fixtures/skolla_rondvassbu.sim_samples.json")
        val samplesJson =
            if (stagedHikeSamples.isFile) stagedHikeSamples.readText().trim() else "[]"
        // The report contains PASS and the distance is fixed at 112.5, matching the text in the
        // report. The destination comes from toPointState, so the staged route ends wherever the
        // user's target is.
        CorridorRouteResult(
            "TEST_KIND=STAGED_HIKE\nPASS\ndistance_km=112.5\n",
            112.5,
            1800.0,
            true,
            0.0,
            0.0,
            polyline,
            toPointState.value.lat,
            toPointState.value.lon,
            toPointState.value.name,
            "cabin",
            breaksJson,
            "[]",
            samplesJson,
            "[]",
            0.0,
            "[]",
            "",
            "allow",
            "[]",
            0uL,
            "fail",
            false,
            false,
        )
    } else {
        // MWM path: the abort check runs before any logging or gate work, so an already aborted
        // plan costs nothing.
        if (useMwmPlanner) {
            if (planAbort.get()) {
                return@planRouteResult cancelledCorridorResult()
            }
            RoutingPlanLog.progress(10, ecoForPlan, "mwm_plan")
            // time_to_planner_ms is the wall-clock gap since planStarted, for example 1_000_450
            // minus 1_000_000 gives 450.
            Log.i(
                "NaviPlan",
                "planner=mwm profile=${profileState.value} " +
                    "from=${start.lat},${start.lon} to=${toPointState.value.lat},${toPointState.value.lon} " +
                    "vias=${viaPointsState.value.size} " +
                    "time_to_planner_ms=${System.currentTimeMillis() - planStarted}",
            )
            // The cancel callback stops both the native in-flight plan and the MWM planner. When
            // the gate refuses, a busy result is returned and no planning starts.
            if (!RoutePlanGate.tryBeginOrReplace(onCancel = {
                    cancelInFlightPlan()
                    MwmProductionPlanner.cancel()
                })
            ) {
                // Status "busy" separates a refused start from the "fail" results used for other
                // errors.
                return@planRouteResult CorridorRouteResult(
                    "TEST_KIND=PLAN_MWM_ROUTE\nFAIL: plan already running\nPLANNER=mwm\n",
                    0.0,
                    0.0,
                    false,
                    0.0,
                    0.0,
                    "",
                    0.0,
                    0.0,
                    "",
                    "",
                    "[]",
                    "[]",
                    "[]",
                    "[]",
                    0.0,
                    "[]",
                    "",
                    "allow",
                    "[]",
                    0uL,
                    "busy",
                    false,
                    false,
                )
            }
            val mwmResult =
                try {
                    // turnsLocale falls back to "nb" when the device language is blank.
                    // bikeWetland is always false on this path. Tunnel avoidance goes through
                    // effectiveAvoidTunnels, which also takes the profile.
                    MwmProductionPlanner.plan(
                        context = context,
                        profile = profileState.value,
                        startLat = start.lat,
                        startLon = start.lon,
                        endLat = toPointState.value.lat,
                        endLon = toPointState.value.lon,
                        vias = viaPointsState.value.map { it.lat to it.lon },
                        avoidMotorways = avoidMotorwaysState.value,
                        avoidTolls = avoidTollsState.value,
                        avoidFerries = avoidFerriesState.value,
                        turnsLocale =
                            Locale.getDefault().language.ifBlank { "nb" },
                        bikeWetland = false,
                        avoidTunnels =
                            AvoidTunnelsUi.effectiveAvoidTunnels(
                                profileState.value,
                                avoidTunnelsState.value,
                            ),
                        ecoEnabled = ecoForPlan,
                        preferOfficialNetworks =
                            preferOfficialState.value,
                        preferPilgrimRoutes =
                            preferPilgrimState.value,
                    )
                } finally {
                    // This call is paired with the successful tryBeginOrReplace above, so the gate
                    // is released whether plan returns or throws.
                    RoutePlanGate.end()
                }
            RoutingPlanLog.progress(90, ecoForPlan, "mwm_path")
            // When a passing result has a POI at exactly 0.0, 0.0, the destination is copied in. A
            // planner POI with lat 0.0 but lon 5.0 stays as it is, because both coordinates must
            // be zero.
            if (mwmResult.report.contains("PASS") && mwmResult.poiLat == 0.0 && mwmResult.poiLon == 0.0) {
                mwmResult.poiLat = toPointState.value.lat
                mwmResult.poiLon = toPointState.value.lon
                mwmResult.poiName = toPointState.value.name
            }
            mwmResult
        } else {
        // Hiking path: this path uses neither RoutePlanGate nor the background queue clearing used
        // by the car path.
        if (profileState.value == TravelProfile.HIKING) {
            if (planAbort.get()) {
                return@planRouteResult cancelledCorridorResult()
            }
            RoutingPlanLog.progress(10, ecoForPlan, "hiking_graph")
            // The DEM data lives in dataDir/elevation and the foot graph cache in
            // dataDir/graph-cache-foot. pbf!! makes a present map file a precondition here.
            val hikingResult =
                planHikingRoute(
                    pbfPath = pbf!!.absolutePath,
                    demDir = File(dataDir, "elevation").absolutePath,
                    cachePath = File(dataDir, "graph-cache-foot").absolutePath,
                    wpsJson = wpsJson,
                    preferNasjonaleTurveger = preferOfficialState.value,
                    preferPilgrimRoutes = preferPilgrimState.value,
                    mapDir = dataDir.absolutePath,
                    avoidFerries = avoidFerriesState.value,
                )
            RoutingPlanLog.progress(90, ecoForPlan, "hiking_path")
            hikingResult
        } else {
            // Vehicle path for every non-hiking profile, including bicycles; planAbort is checked
            // before any file or country work.
            if (planAbort.get()) {
                return@planRouteResult cancelledCorridorResult()
            }
            val vehicleProfile = profileState.value
            // This picks which graph variant is cached. TRUCK_ELECTRIC and MOBILE_HOME map to
            // "truck", BICYCLE_ELECTRIC maps to "bicycle", and every other profile maps to "car".
            val carGraphProfileTag =
                when (vehicleProfile) {
                    TravelProfile.TRUCK, TravelProfile.TRUCK_ELECTRIC,
                    TravelProfile.MOBILE_HOME,
                    -> "truck"
                    TravelProfile.BICYCLE, TravelProfile.BICYCLE_ELECTRIC -> "bicycle"
                    else -> "car"
                }
            // Each pbf and tag pair gets its own cache. nameWithoutExtension drops only the last
            // suffix, so "norway.osm.pbf" with tag truck gives graph-cache-norway.osm-truck. After
            // pbf!! here, later uses of pbf need no further check.
            val cacheFile =
                File(
                    dataDir,
                    "graph-cache-${pbf!!.nameWithoutExtension}-$carGraphProfileTag",
                )
            RoutingPlanLog.progress(10, ecoForPlan, "motor_plan")
            Log.i(
                "NaviPlan",
                "planner=rkyv planCarRoute pbf=${pbf.absolutePath} packDir=$planPackDirPath " +
                    "dataDir=${dataDir.absolutePath} " +
                    "longTrip=${longTripEnabledState.value} " +
                    "from=${start.lat},${start.lon} " +
                    "to=${toPointState.value.lat},${toPointState.value.lon} " +
                    "time_to_planner_ms=${System.currentTimeMillis() - planStarted}",
            )
            // Records the effective settings in dataDir before planning, with tunnel avoidance
            // already resolved for the profile.
            RoutingPlanLog.logPlanSettings(
                dataDir = dataDir,
                eco = ecoForPlan,
                campingPlugin = campingPluginState.value,
                campingProfessional = campingProfessionalState.value,
                avoidMotorways = avoidMotorwaysState.value,
                avoidTolls = avoidTollsState.value,
                avoidFerries = avoidFerriesState.value,
                avoidTunnels =
                    AvoidTunnelsUi.effectiveAvoidTunnels(
                        profileState.value,
                        avoidTunnelsState.value,
                    ),
            )
            // Vias keep their list order, so the planner visits them in the order the user
            // arranged them.
            val viaLatLon =
                viaPointsState.value.map { via -> FfiLatLon(via.lat, via.lon) }
            // A null list means no country restriction and is only intended when Stay in Country
            // is off.
            val allowedCountriesForPlan: List<String>? =
                if (stayInCountryState.value) {
                    // If the country polygons are not ready, the plan is refused with a retry
                    // message instead of running without the restriction.
                    if (!CountryPolysWarm.awaitReady()) {
                        return@planRouteResult CorridorRouteResult(
                            "TEST_KIND=PLAN_CAR_ROUTE\nFAIL: Country map still loading for Stay in Country. Try again in a moment.\n",
                            0.0,
                            0.0,
                            false,
                            0.0,
                            0.0,
                            "",
                            0.0,
                            0.0,
                            "",
                            "",
                            "[]",
                            "[]",
                            "[]",
                            "[]",
                            0.0,
                            "[]",
                            "",
                            "allow",
                            "[]",
                            0uL,
                            "fail",
                            false,
                            false,
                        )
                    }
                    // runCatching turns any failure in the country lookup into a null start
                    // country instead of aborting the whole plan.
                    val startIso =
                        runCatching {
                            countryIsoAt(start.lat, start.lon)
                        }.getOrNull()
                    StayInCountry.allowedCountriesForPlan(
                        enabled = true,
                        startCountryIso = startIso,
                    )
                } else {
                    null
                }
            // With the setting on, a null list can only come from allowedCountriesForPlan, for
            // example when startIso was null. The plan is refused rather than run unrestricted.
            if (stayInCountryState.value && allowedCountriesForPlan == null) {
                return@planRouteResult CorridorRouteResult(
                    "TEST_KIND=PLAN_CAR_ROUTE\nFAIL: Could not determine starting country for Stay in Country.\n",
                    0.0,
                    0.0,
                    false,
                    0.0,
                    0.0,
                    "",
                    0.0,
                    0.0,
                    "",
                    "",
                    "[]",
                    "[]",
                    "[]",
                    "[]",
                    0.0,
                    "[]",
                    "",
                    "allow",
                    "[]",
                    0uL,
                    "fail",
                    false,
                    false,
                )
            }
            // Prefers longTripPackDir/elevation, then dataDir/elevation, whichever exists as a
            // directory first. If longTripPackDir is null and neither exists, dataDir/elevation is
            // still passed.
            val demDir =
                listOfNotNull(longTripPackDir, dataDir)
                    .map { File(it, "elevation") }
                    .firstOrNull { it.isDirectory }
                    ?: File(dataDir, "elevation")
            // This only shows a waiting message in both progress and status; no waiting happens in
            // this function.
            if (IdlePackJobs.isRunning()) {
                routePlanProgressState.value = "Waiting for a background job"
                statusState.value = routePlanProgressState.value
            }
            // The gate is taken after every early return above, so none of those returns needs a
            // matching end(). On this path the cancel callback stops only the native in-flight
            // plan.
            if (!RoutePlanGate.tryBeginOrReplace(onCancel = { cancelInFlightPlan() })) {
                return@planRouteResult CorridorRouteResult(
                    "TEST_KIND=PLAN_CAR_ROUTE\nFAIL: plan already running\n",
                    0.0,
                    0.0,
                    false,
                    0.0,
                    0.0,
                    "",
                    0.0,
                    0.0,
                    "",
                    "",
                    "[]",
                    "[]",
                    "[]",
                    "[]",
                    0.0,
                    "[]",
                    "",
                    "allow",
                    "[]",
                    0uL,
                    "busy",
                    false,
                    false,
                )
            }
            // Both background queues are cleared after the gate is held and before the planner
            // starts.
            CorridorSkeletonBackground.clearQueueForPlan()
            FerrySidecarBackground.clearQueueForPlan()
            val carResult =
                try {
                    // Vehicle limits are reloaded from dataDir on every plan. Avoid tolls maps to
                    // PENALIZE, otherwise ALLOW. packDir!! requires a pack directory on this path.
                    planCarRoute(
                        pbfPath = pbf.absolutePath,
                        demDir = demDir.absolutePath,
                        cachePath = cacheFile.absolutePath,
                        startLat = start.lat,
                        startLon = start.lon,
                        endLat = toPointState.value.lat,
                        endLon = toPointState.value.lon,
                        eco = ecoForPlan,
                        profile = profileState.value,
                        avoidMotorways = avoidMotorwaysState.value,
                        tollPolicy =
                            if (avoidTollsState.value) {
                                FfiTollPolicy.PENALIZE
                            } else {
                                FfiTollPolicy.ALLOW
                            },
                        avoidFerries = avoidFerriesState.value,
                        avoidTunnels =
                            AvoidTunnelsUi.effectiveAvoidTunnels(
                                profileState.value,
                                avoidTunnelsState.value,
                            ),
                        vehicleLimits = loadVehicleLimits(dataDir.absolutePath),
                        preferNasjonaleTurveger =
                            preferOfficialState.value,
                        mapDir = dataDir.absolutePath,
                        packDir = planPackDirPath!!,
                        longTrip = longTripEnabledState.value,
                        allowedCountries = allowedCountriesForPlan,
                        viaPoints = viaLatLon,
                    )
                } finally {
                    // This releases the gate taken at the tryBeginOrReplace above, even if
                    // planCarRoute or loadVehicleLimits throws.
                    RoutePlanGate.end()
                }
            RoutingPlanLog.progress(90, ecoForPlan, "motor_path")
            // This is the same fill-in as the MWM path: a passing result with a POI at exactly
            // 0.0, 0.0 takes the destination's coordinates and name.
            if (carResult.report.contains("PASS") && carResult.poiLat == 0.0 && carResult.poiLon == 0.0) {
                carResult.poiLat = toPointState.value.lat
                carResult.poiLon = toPointState.value.lon
                carResult.poiName = toPointState.value.name
            }
            carResult
        }
    }
    }
} catch (e: CancellationException) {
    // Coroutine cancellation is rethrown so that the caller's cancellation propagates instead of
    // becoming a fail result.
    throw e
} catch (e: Throwable) {
    // Any other error, including a null pbf or pack dir, is logged and returned as a fail result.
    // An IllegalStateException with no message yields the report "FAIL: IllegalStateException".
    Log.e("NaviRoute", "plan failed", e)
    CorridorRouteResult(
        "FAIL: ${e.message ?: e.javaClass.simpleName}\n",
        0.0,
        0.0,
        false,
        0.0,
        0.0,
        "",
        0.0,
        0.0,
        "",
        "",
        "[]",
        "[]",
        "[]",
        "[]",
        0.0,
        "[]",
        "",
        "allow",
        "[]",
        0uL,
        "fail",
        false,
        false,
    )
}
}
