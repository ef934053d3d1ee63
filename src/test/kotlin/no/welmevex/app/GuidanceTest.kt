/*
 * Writes a small OSM XML town to a temp file and plans a car route over it with planCarRoute. The
 * route's sim samples and maneuvers then drive the guidance classes one at a time:
 * RouteProgressTracker under RouteSimulator, OffRouteCoordinator, DeadReckoningController,
 * SpeedLimitHold with limitJson and OverspeedHud, and loadLiveHazards. The inner Screen gathers
 * the state NaviMapHookPoller reads and writes, and runs one poll per tick. The tests pass
 * requests and read results through the shared NaviMapTestHooks object, so resetHooks restores its
 * time scale and drains the main looper after each test.
 */
package no.welmevex.app

import android.location.Location
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableIntStateOf
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import org.junit.Assert.assertNull
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import androidx.compose.runtime.mutableStateOf
import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import uniffi.navi.FfiSavedRoute
import uniffi.navi.FfiTollPolicy
import uniffi.navi.PlaceHit
import uniffi.navi.TravelProfile
import uniffi.navi.planCarRoute
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Guidance along a route as the planner hands it over (samples and turns as JSON): the HUD's
 * next turn while the simulator drives, the off-route decision, dead reckoning through a lost fix.
 */
@RunWith(RobolectricTestRunner::class)
class GuidanceTest {
    // A small OSM XML map: Parkveien runs 600 m north from (59.9, 10.7) at 30 km/h, then
    // Storgata 400 m east at 50 km/h, with a speed camera 200 m along Storgata.
    private val corner = 600.0
    /**
     * Degrees of latitude per metre at 111,320 m per degree; 100 m is 100 * dLat, about 0.000898°.
     */
    private val dLat = 1.0 / 111_320.0
    /**
     * The corner where Parkveien meets Storgata, 600 m north of 59.9, about 59.90539.
     */
    private val cornerLat = 59.9 + corner * dLat
    /**
     * A degree of longitude shrinks with the cosine of latitude; at the corner cos is about
     * 0.5014, so a degree east spans about 55,800 m.
     */
    private val dLon = 1.0 / (111_320.0 * kotlin.math.cos(Math.toRadians(cornerLat)))
    /**
     * JUnit 4 makes a new instance per test, so each test writes its own copy of the town in a
     * fresh temp directory.
     */
    private val map: File = Files.createTempDirectory("guidance").toFile().resolve("town.osm").apply {
        // Seven nodes 100 m apart from the south end up to the corner; they get ids 1 to 7, and
        // node 7 is the corner.
        val north = (0..6).map { 59.9 + it * 100 * dLat to 10.7 }
        // Four nodes 100 m to 400 m east along the corner's latitude, taking ids 8 to 11.
        val east = (1..4).map { cornerLat to 10.7 + it * 100 * dLon }
        val nodes = (north + east).mapIndexed { i, (la, lo) -> """<node id="${i + 1}" lat="$la" lon="$lo"/>""" }
        fun way(id: Int, refs: IntRange, name: String, limit: Int) =
            """<way id="$id">${refs.joinToString("") { """<nd ref="$it"/>""" }}""" +
                """<tag k="highway" v="residential"/><tag k="name" v="$name"/><tag k="maxspeed" v="$limit"/></way>"""
        // Node 50 sits 200 m east of the corner on Storgata's line but belongs to no way. Way 101
        // starts at ref 7, so both roads share the corner node and the graph can turn there.
        writeText(
            """<?xml version="1.0"?><osm version="0.6">${nodes.joinToString("")}""" +
                """<node id="50" lat="$cornerLat" lon="${10.7 + 200 * dLon}"><tag k="highway" v="speed_camera"/></node>""" +
                way(100, 1..7, "Parkveien", 30) + way(101, 7..11, "Storgata", 50) + "</osm>",
        )
    }

    /** The route stubs/navi plans from the map's south end to its east end. */
    private fun plannedRoute() = planCarRoute(
        pbfPath = map.absolutePath, demDir = "", cachePath = "", startLat = 59.9, startLon = 10.7,
        endLat = cornerLat, endLon = 10.7 + 400 * dLon, eco = false, profile = TravelProfile.CAR,
        avoidMotorways = false, tollPolicy = FfiTollPolicy.ALLOW, avoidFerries = false, avoidTunnels = false,
        vehicleLimits = null, preferNasjonaleTurveger = false, mapDir = map.parent, packDir = "",
        longTrip = false, allowedCountries = null, viaPoints = emptyList(),
    ).also { assertTrue(it.report, it.report.contains("PASS")) }

    @After
    fun resetHooks() {
        // One test raises the scale to 100; resetting it keeps later tests from running the
        // simulator at that speed.
        NaviMapTestHooks.simulationTimeScale = 1.0
        // Compose's main dispatcher outlives the test: what it has posted must run before the
        // looper is reset, or it waits on that post forever in the next test.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun hudShowsNextTurnAndShrinkingDistanceWhileTheSimulatorDrives() {
        val route = plannedRoute()
        val samples = parseRouteSimSamples(route.simSamplesJson)
        val tracker = RouteProgressTracker(samples, RouteManeuver.parseList(route.maneuversJson))
        val seen = mutableListOf<RouteProgressSnapshot>()
        var finished = false
        // The speed-up together with the 5 ms interval lets the whole drive finish within the
        // test.
        NaviMapTestHooks.simulationTimeScale = 100.0
        // runBlocking returns only after the coroutines started in its scope finish, so the
        // simulator's drive must be over before finished is checked.
        runBlocking {
            RouteSimulator(
                scope = this,
                samples = samples,
                onFix = { seen += tracker.update(it.latitude, it.longitude) },
                onFinished = { finished = true },
                intervalMs = 5L,
            ).start()
        }
        assertTrue(finished)
        // Keeps the snapshots more than 10 m short of the 600 m corner, where the turn onto
        // Storgata is still the next maneuver.
        val beforeTurn = seen.filter { it.alongM < corner - 10 }
        assertTrue(beforeTurn.size > 5)
        // Turning from north onto an eastbound street is a right turn, hence nav_right.
        assertTrue(beforeTurn.all { it.nextManeuver?.street == "Storgata" && it.nextManeuver?.iconKey == "nav_right" })
        val distances = beforeTurn.map { it.distanceToManeuverM!! }
        // The first sample is at the south end, so the turn is 600 m ahead, within 1 m.
        assertEquals(corner, distances.first(), 1.0)
        // Each snapshot must be strictly nearer than the one before it; two samples at the same
        // distance would fail this.
        assertTrue(distances.zipWithNext().all { (a, b) -> b < a })
        // The simulator moves along the route's own samples, so no snapshot is off the route.
        assertTrue(seen.none { it.offRoute })
        // Past the corner the arrival is next, and at the last sample it is less than a sample step ahead.
        assertEquals("destination", seen.first { it.alongM > corner + 20 }.nextManeuver?.kind)
        assertTrue(seen.last().distanceToManeuverM!! < 30.0)
        assertEquals(0.0, seen.last().remainingM, 1.0)
        // The preview appears within 800 m and turns urgent within 150 m.
        fun phase(d: Double) = approachUiPhase(ApproachGuidanceState(active = true, distanceM = d))
        // 1200 m is beyond the 800 m preview, so nothing is shown yet; 600 m is within it, and the
        // last snapshot before the turn lies between 10 m and 150 m away.
        assertEquals(ApproachUiPhase.Hidden, phase(1200.0))
        assertEquals(ApproachUiPhase.Appear, phase(distances.first()))
        assertEquals(ApproachUiPhase.Urgency, phase(distances.last()))
    }

    @Test
    fun offRouteFixesStartOneRerouteAndAKeptRouteWaitsUntilBackOnIt() {
        // This tracker has no maneuvers; only the cross-track and off-route values are used.
        val tracker = RouteProgressTracker(parseRouteSimSamples(plannedRoute().simSamplesJson))
        var now = 0L
        // The coordinator reads time through this lambda, so the test moves its clock by changing
        // now.
        val coordinator = OffRouteCoordinator(nowMs = { now })
        // 200 m up Parkveien, on the road.
        val onRoute = 59.9 + 200 * dLat
        // 120 m east of Parkveien, which the asserts below show as 120 m of cross-track, within 2
        // m.
        val besideLon = 10.7 + 120 * dLon
        assertEquals("on_route", coordinator.onSnapshot(tracker.update(onRoute, 10.7)))
        // One stray fix is not enough; the third in a row is.
        val off = tracker.update(onRoute, besideLon)
        assertTrue(off.offRoute)
        assertEquals(120.0, off.crossTrackM, 2.0)
        assertEquals("pending", coordinator.onSnapshot(off))
        // Each following fix is 10 m further north but still 120 m east, so the count of off-route
        // fixes in a row goes on to three.
        assertEquals("pending", coordinator.onSnapshot(tracker.update(onRoute + 10 * dLat, besideLon)))
        assertEquals("reroute", coordinator.onSnapshot(tracker.update(onRoute + 20 * dLat, besideLon)))
        // Within the cool-down no second reroute starts.
        repeat(2) { coordinator.onSnapshot(off) }
        // One second after the reroute the cool-down is still running, so the coordinator answers
        // cooldown instead of rerouting.
        now += 1_000
        assertEquals("cooldown", coordinator.onSnapshot(off))
        // Keeping the route: off-route fixes are ignored until one is on the route again.
        now += OffRouteCoordinator.COOLDOWN_MS
        coordinator.suppressUntilOnRoute()
        repeat(4) { assertEquals("suppressed", coordinator.onSnapshot(off)) }
        // An on-route fix ends the suppression.
        assertEquals("on_route", coordinator.onSnapshot(tracker.update(onRoute, 10.7)))
        repeat(2) { coordinator.onSnapshot(off) }
        // After the on-route fix the count starts again: two strays are pending and the third
        // reroutes, since the cool-down has long passed.
        assertEquals("reroute", coordinator.onSnapshot(off))
    }

    @Test
    fun lostFixIsCarriedOnAlongTheRouteFromSensorFrames() {
        // The constraint is built from the route's samples and holds the estimate to the route.
        val constraint = DrConstraint(parseRouteSimSamples(plannedRoute().simSamplesJson))
        var frameAt = 0L
        // Between fixes the source reports a frame stamped with the latest frameAt, heading north
        // with no acceleration.
        val frames = object : DrSensorSource {
            override fun latest(nowMs: Long) = SensorFrame(frameAt, headingDeg = 0.0, forwardAccelMps2 = 0.0)
        }
        val outputs = mutableListOf<DrOutput>()
        val controller = DeadReckoningController(sensorSource = frames, constraintProvider = { constraint }, onOutput = { outputs += it })
        // Ten seconds of good fixes driving north at 10 m/s.
        val t0 = 1_000_000L
        // Eleven fixes one second apart, each 10 m further north, which matches the reported 10
        // m/s.
        for (s in 0..10) {
            controller.injectGpsSample(
                GpsSample(t0 + s * 1000L, 59.9 + s * 10 * dLat, 10.7, accuracyM = 5f, speedMps = 10.0, bearingDeg = 0.0),
            )
        }
        // The fix at s = 10, 100 m north of the start.
        val lastFixLat = 59.9 + 100 * dLat
        // The fix is declared lost one second after the last one came in.
        controller.notifyGpsLost(t0 + 11_000L)
        // Then five seconds of sensor frames at 10 Hz with the fix gone.
        var out: DrOutput? = null
        // Fifty frames 100 ms apart, from t0 + 13,600 to t0 + 18,500 ms. The ±0.3 m/s²
        // accelerations alternate and add up to zero, so the speed should stay near 10 m/s.
        for (i in 1..50) {
            frameAt = t0 + 13_500L + i * 100L
            out = controller.injectSensorFrame(SensorFrame(frameAt, headingDeg = 0.0, forwardAccelMps2 = if (i % 2 == 0) 0.3 else -0.3))
        }
        out!!
        assertTrue(out.estimated)
        assertFalse(out.positionLost)
        assertEquals(DrMode.Estimating, out.mode)
        // Carried on north along the route, about ten metres per second of lost fix.
        val aheadM = (out.lat - lastFixLat) / dLat
        assertTrue("ahead by $aheadM m", aheadM in 30.0..120.0)
        // The route runs due north here and the heading is 0°, so the longitude stays on
        // Parkveien's 10.7.
        assertEquals(10.7, out.lon, 1e-5)
        assertTrue(outputs.last().estimated)
    }

    @Test
    fun speedOverTheRoadsLimitShowsOverspeedAndTheNextRoadsLimitClearsIt() {
        val hold = SpeedLimitHold()
        var hud = DriveHudState()
        val overspeedOn = mutableMapOf<String, Boolean>()
        // Fixes at 45 km/h: twice on Parkveien (30), then twice on Storgata (50); each new limit
        // is confirmed by a second reading.
        val fixes = listOf(59.9 + 200 * dLat to 10.7, 59.9 + 250 * dLat to 10.7) +
            listOf(cornerLat to 10.7 + 150 * dLon, cornerLat to 10.7 + 200 * dLon)
        for ((lat, lon) in fixes) {
            // 12.5 m/s is 45 km/h: over Parkveien's 30 and under Storgata's 50.
            val fix = android.location.Location("gps").apply { latitude = lat; longitude = lon; speed = 12.5f }
            val answer = runBlocking {
                // The held limit is passed in with each lookup, so limitJson sees what the hold
                // currently shows.
                limitJson(map.absolutePath, "", "", fix.latitude, fix.longitude, null, TravelProfile.CAR, hold.current())
            }
            // org.json's optDouble gives NaN for a missing key; takeIf turns that into null, so
            // the hold gets no reading.
            val posted = JSONObject(answer).optDouble("speed_limit_kmh").takeIf { it.isFinite() }
            val limit = hold.update(posted)
            val speedKmh = fix.speed * 3.6
            hud = hud.copy(currentSpeedKmh = speedKmh, currentSpeedLimitKmh = limit, overspeed = OverspeedHud.isOverspeed(speedKmh, limit))
            // Only Parkveien's fixes have longitude 10.7. Each road's entry is overwritten, so it
            // keeps the result of that road's second fix, the one that confirms the new limit.
            overspeedOn[if (lon == 10.7) "Parkveien" else "Storgata"] = hud.overspeed
        }
        assertEquals(mapOf("Parkveien" to true, "Storgata" to false), overspeedOn)
        assertEquals(50.0, hud.currentSpeedLimitKmh!!, 0.0)
        // A coarse speed fix widens the margin.
        assertFalse(OverspeedHud.isOverspeed(36.0, 30.0, speedAccuracyKmh = 8.0))
    }

    @Test
    fun theMapsSpeedCameraIsLoadedForWarningsOnlyAfterOptIn() {
        val dataDir = Files.createTempDirectory("hazards").toFile()
        val optIn = mutableStateOf(false)
        val signs = mutableStateOf("")
        val schools = mutableStateOf("")
        val camerasJson = mutableStateOf("")
        // A value no load would set, so the 0 checked below must have been written by the first
        // call.
        NaviMapTestHooks.lastLiveHazardCameras = -1
        // Without the opt-in the camera JSON stays empty and the hook records 0 cameras, even
        // though the map has one.
        loadLiveHazards(dataDir, map, optIn, signs, schools, camerasJson)
        assertEquals("", camerasJson.value)
        assertEquals(0L, NaviMapTestHooks.lastLiveHazardCameras)
        optIn.value = true
        // After the opt-in the same map yields node 50 as the single camera.
        loadLiveHazards(dataDir, map, optIn, signs, schools, camerasJson)
        assertEquals(1L, NaviMapTestHooks.lastLiveHazardCameras)
        val camera = JSONArray(camerasJson.value).getJSONObject(0)
        assertEquals(cornerLat, camera.getDouble("lat"), 1e-6)
        assertEquals(10.7 + 200 * dLon, camera.getDouble("lon"), 1e-6)
    }

    @Test
    fun theHazardsOfAMapThatCouldNotBeReadAreReadOnceItCanBe() {
        val dataDir = Files.createTempDirectory("hazards").toFile()
        // Names a file in an empty temp directory that does not exist yet.
        val later = Files.createTempDirectory("later").toFile().resolve("town.osm")
        fun load() = loadLiveHazards(dataDir, later, mutableStateOf(false), mutableStateOf(""), mutableStateOf(""), mutableStateOf(""))
        // Not downloaded yet: the signs and schools come back as errors, which are not kept.
        load()
        // Both hooks hold negative values after the failed read.
        assertEquals(listOf(-3, -2), listOf(NaviMapTestHooks.lastRoadSignsIndexed, NaviMapTestHooks.lastSchoolPoisIndexed))
        map.copyTo(later)
        load()
        // The town holds no stop-sign or school nodes, so a successful read indexes 0 of each.
        // Getting 0 here shows the earlier failure was not kept.
        assertEquals(listOf(0, 0), listOf(NaviMapTestHooks.lastRoadSignsIndexed, NaviMapTestHooks.lastSchoolPoisIndexed))
    }

    /** The screen's state as NaviMapScreen hands it to the hook poller, with the poller itself. */
    private inner class Screen {
        /**
         * A real activity is needed because the poller takes a context and a result launcher from
         * composition.
         */
        val context: ComponentActivity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val dataDir: File = context.filesDir
        val scope = MainScope()
        /**
         * The poller posts itself on this main-looper handler after each run; tick removes that
         * post.
         */
        val handler = Handler(Looper.getMainLooper())
        val mapState = mutableStateOf(MapRouteState())
        val status = mutableStateOf("")
        val routeSamples = mutableStateOf<List<RouteSimSample>>(emptyList())
        val routeManeuvers = mutableStateOf<List<RouteManeuver>>(emptyList())
        val routePlanStats = mutableStateOf<RoutePlanStats?>(null)
        val progressTrackerRef = AtomicReference<RouteProgressTracker?>(null)
        val routeNotJoinedRef = AtomicBoolean(false)
        val toPoint = mutableStateOf<Waypoint?>(null)
        val recalculatingRoute = mutableStateOf(false)
        /**
         * Passed to the poller and also driven directly in a test, so both share one off-route
         * count.
         */
        val offRouteCoordinator = OffRouteCoordinator()
        private var launcher: ManagedActivityResultLauncher<String, Uri>? = null
        val poller: NaviMapHookPoller

        init {
            context.setContent {
                @Suppress("UNCHECKED_CAST")
                launcher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/gpx+xml")) {}
                    as ManagedActivityResultLauncher<String, Uri>
            }
            // Idling runs the posted composition so launcher is set before the poller constructor
            // reads it with !!.
            shadowOf(Looper.getMainLooper()).idle()
            // Only the states kept as fields are read back by the tests; the rest are fresh values
            // the poller needs to be built.
            poller = NaviMapHookPoller(
                context = context,
                dataDir = dataDir,
                scope = scope,
                handler = handler,
                simulatingRef = AtomicBoolean(false),
                progressTrackerRef = progressTrackerRef,
                routeNotJoinedRef = routeNotJoinedRef,
                applyFixRef = AtomicReference<(Location) -> Unit>({}),
                fromPoint = mutableStateOf<Waypoint?>(null),
                fromFollowsGps = mutableStateOf(false),
                viaPoints = mutableStateOf<List<Waypoint>>(emptyList()),
                toPoint = toPoint,
                mapState = mapState,
                packManeuversJson = mutableStateOf<String?>(null),
                packSimSamplesJson = mutableStateOf<String?>(null),
                selectedGeofabrikPath = mutableStateOf<String?>(null),
                routePlanStats = routePlanStats,
                routeSamples = routeSamples,
                schoolPoisJson = mutableStateOf<String?>(null),
                routeSchoolPoisJson = mutableStateOf<String?>(null),
                routeManeuvers = routeManeuvers,
                profile = mutableStateOf(TravelProfile.CAR),
                showHikingReroutePrompt = mutableStateOf(false),
                recalculatingRoute = recalculatingRoute,
                lastViaToastIndex = mutableIntStateOf(0),
                graphFerryEdges = mutableStateOf(0),
                driveHud = mutableStateOf(DriveHudState()),
                drivingHoursSinceBreak = mutableDoubleStateOf(0.0),
                mwmDrapeMap = false,
                status = status,
                pendingGpxExportRouteId = mutableStateOf<String?>(null),
                createGpxLauncher = launcher!!,
                savedRoutes = mutableStateOf<List<FfiSavedRoute>>(emptyList()),
                pendingGpxExportFileName = mutableStateOf<String?>(null),
                pendingGpxExportText = mutableStateOf<String?>(null),
                deviceLocaleTag = "en",
                routeSimulator = mutableStateOf<RouteSimulator?>(null),
                simulating = mutableStateOf(false),
                approachGuidance = mutableStateOf<ApproachGuidanceState?>(null),
                pendingRotationSnap = mutableStateOf<Runnable?>(null),
                rotationSnapHandler = handler,
                manualRotationSticky = mutableStateOf(false),
                bearingApplyEpoch = mutableIntStateOf(0),
                datexEpoch = mutableIntStateOf(0),
                planAbort = AtomicBoolean(false),
                planningRoute = mutableStateOf(false),
                rerouteJob = mutableStateOf<Job?>(null),
                routePlanProgress = mutableStateOf<String?>(null),
                routePlanPct = mutableIntStateOf(0),
                planIndexingHintVisible = mutableStateOf(false),
                ecoEnabled = mutableStateOf(false),
                avoidMotorways = mutableStateOf(false),
                avoidTolls = mutableStateOf(false),
                avoidFerries = mutableStateOf(false),
                avoidTunnels = mutableStateOf(false),
                preferOfficialNetworks = mutableStateOf(false),
                preferPilgrimRoutes = mutableStateOf(false),
                longTripEnabled = mutableStateOf(false),
                stayInCountry = mutableStateOf(false),
                vehicleLimitsDataAvailable = mutableStateOf(false),
                vehicleLimitsMissingLeaves = mutableStateOf<List<String>>(emptyList()),
                vehicleLimitsPartialLeaves = mutableStateOf<List<String>>(emptyList()),
                heightM = mutableStateOf(""),
                hideChrome = mutableStateOf(false),
                hideSearch = mutableStateOf(false),
                showTools = mutableStateOf(false),
                showDriveSettings = mutableStateOf(false),
                showMapSettings = mutableStateOf(false),
                styleEpoch = mutableIntStateOf(0),
                query = mutableStateOf(""),
                hits = mutableStateOf<List<PlaceHit>>(emptyList()),
                searchTarget = mutableStateOf(SearchTarget.To),
                offRouteCoordinator = offRouteCoordinator,
                bikeCapability = mutableStateOf(""),
                useNetworkedCabins = mutableStateOf(false),
                networkHutMember = mutableStateOf(false),
                lastHookHideChrome = AtomicBoolean(false),
                lastHookHideSearch = AtomicBoolean(false),
                mapLayerCount = mutableIntStateOf(0),
            )
        }

        /** One poll, without the repost. */
        fun tick() {
            poller.run()
            // Without this, the reposted poller would keep running on the main looper whenever the
            // test idles it.
            handler.removeCallbacks(poller)
        }
    }

    @Test
    fun pollerAppliesAPendingCameraAndAPendingRouteOnce() {
        val screen = Screen()
        val route = plannedRoute()
        // Latitude, longitude and zoom for the poller to move the camera to.
        NaviMapTestHooks.pendingCamera = Triple(59.905, 10.705, 15.0)
        NaviMapTestHooks.pendingRoute = route
        screen.tick()
        val applied = screen.mapState.value
        assertEquals(59.905, applied.cameraLat!!, 0.0)
        assertEquals(15.0, applied.cameraZoom!!, 0.0)
        // Moving the camera to a set point stops it from following the user's position, both in
        // the map state and in the hook.
        assertFalse(applied.cameraFollowUserPosition)
        assertFalse(NaviMapTestHooks.followGps)
        assertEquals(route.routePolyline, applied.polyline)
        assertEquals(parseRouteSimSamples(route.simSamplesJson), screen.routeSamples.value)
        assertEquals("Storgata", screen.routeManeuvers.value.first { it.kind == "turn_right" }.street)
        // A newly applied route is marked as not yet joined.
        assertTrue(screen.routeNotJoinedRef.get())
        // The tracker built from the route puts the start 600 m before the turn, within 1 m.
        assertEquals(corner, screen.progressTrackerRef.get()!!.update(59.9, 10.7).distanceToManeuverM!!, 1.0)
        // 600 m north plus 400 m east make the 1.0 km in the status.
        assertTrue(screen.status.value, screen.status.value.startsWith("Route: 1.0 km"))
        assertNull(NaviMapTestHooks.pendingCamera)
        // Both pending hooks are cleared once applied, so the next tick leaves the map as it was.
        assertNull(NaviMapTestHooks.pendingRoute)
        // The next tick finds nothing pending and leaves the map as it was.
        screen.tick()
        // Cancelling the scope stops any coroutine the poller started in it before the map state
        // is compared.
        screen.scope.cancel()
        assertEquals(applied, screen.mapState.value)
    }

    @Test
    fun offRouteFixesStartARerouteFromTheCurrentPosition() {
        val screen = Screen()
        // The town map as the region file the planner finds under the data directory.
        map.copyTo(screen.dataDir.resolve("packs/europe/town-latest.osm.pbf"), overwrite = true)
        // The reroute plans toward this point at the east end of Storgata.
        screen.toPoint.value = Waypoint("Storgata 4", cornerLat, 10.7 + 400 * dLon)
        val first = plannedRoute()
        NaviMapTestHooks.pendingRoute = first
        screen.tick()
        // Fixes 100 m west of Parkveien, 300 m up: the third in a row asks for a reroute from there.
        val fixLat = 59.9 + 300 * dLat
        // 300 m up and 100 m west of Parkveien.
        val fixLon = 10.7 - 100 * dLon
        val actions = (0..2).map {
            screen.offRouteCoordinator.onSnapshot(screen.progressTrackerRef.get()!!.update(fixLat + it * dLat, fixLon))
        }
        assertEquals(listOf("pending", "pending", "reroute"), actions)
        // The reroute starts from the GPS position held in the map state, so the fix is stored
        // there.
        screen.mapState.value = screen.mapState.value.copy(gpsLat = fixLat, gpsLon = fixLon)
        NaviMapTestHooks.requestRerouteFromCurrent = true
        screen.tick()
        // The reroute runs in the background: right after the tick it is still recalculating.
        assertTrue(screen.recalculatingRoute.value)
        awaitUntil { !screen.recalculatingRoute.value }
        screen.scope.cancel()
        assertFalse(screen.recalculatingRoute.value)
        // Without the map engine's session the region's graph plans from the fix: the new route
        // starts where the fix meets Parkveien, 300 m up, and is 700 m long.
        assertEquals(screen.status.value, 0.7, screen.routePlanStats.value!!.distanceKm, 0.02)
        assertTrue(screen.mapState.value.polyline != first.routePolyline)
        // The new route begins at the fix's latitude but on Parkveien's longitude, where the fix
        // meets the road.
        assertEquals(fixLat, screen.routeSamples.value.first().lat, 1e-5)
        assertEquals(10.7, screen.routeSamples.value.first().lon, 1e-5)
    }
}
