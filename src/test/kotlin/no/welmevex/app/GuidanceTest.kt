package no.welmevex.app

import androidx.compose.runtime.mutableStateOf
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
    // 600 m north from (59.9, 10.7), then 400 m east: one right turn at the corner.
    private val corner = 600.0
    private val dLat = 1.0 / 111_320.0
    private val dLonAt = 1.0 / (111_320.0 * kotlin.math.cos(Math.toRadians(59.9 + corner * dLat)))
    private val samplesJson = buildString {
        append('[')
        val points = (0..6).map { i -> Triple(59.9 + i * 100 * dLat, 10.7, i * 100.0) } +
            (1..4).map { j -> Triple(59.9 + corner * dLat, 10.7 + j * 100 * dLonAt, corner + j * 100.0) }
        append(points.joinToString(",") { (la, lo, cum) ->
            """{"lat":$la,"lon":$lo,"cum_m":$cum,"speed_kmh":36.0,"highway":"residential","maxspeed_posted":false}"""
        })
        append(']')
    }
    private val maneuversJson =
        """[{"lat":${59.9 + corner * dLat},"lon":10.7,"cum_m":$corner,"kind":"turn_right","street":"Storgata","roundabout_exit":null},""" +
            """{"lat":${59.9 + corner * dLat},"lon":${10.7 + 400 * dLonAt},"cum_m":1000.0,"kind":"destination","street":"","roundabout_exit":null}]"""

    @After
    fun resetHooks() {
        NaviMapTestHooks.simulationTimeScale = 1.0
    }

    @Test
    fun hudShowsNextTurnAndShrinkingDistanceWhileTheSimulatorDrives() {
        val samples = parseRouteSimSamples(samplesJson)
        val tracker = RouteProgressTracker(samples, RouteManeuver.parseList(maneuversJson))
        val seen = mutableListOf<RouteProgressSnapshot>()
        var finished = false
        NaviMapTestHooks.simulationTimeScale = 100.0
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
        val beforeTurn = seen.filter { it.alongM < corner - 10 }
        assertTrue(beforeTurn.size > 5)
        assertTrue(beforeTurn.all { it.nextManeuver?.street == "Storgata" && it.nextManeuver?.iconKey == "nav_right" })
        val distances = beforeTurn.map { it.distanceToManeuverM!! }
        assertEquals(corner, distances.first(), 1.0)
        assertTrue(distances.zipWithNext().all { (a, b) -> b < a })
        assertTrue(seen.none { it.offRoute })
        // Past the corner the destination is next; at the end nothing is left.
        assertEquals("destination", seen.first { it.alongM > corner + 20 }.nextManeuver?.kind)
        assertNull(seen.last().nextManeuver)
        assertEquals(0.0, seen.last().remainingM, 1.0)
        // The preview appears within 800 m and turns urgent within 150 m.
        fun phase(d: Double) = approachUiPhase(ApproachGuidanceState(active = true, distanceM = d))
        assertEquals(ApproachUiPhase.Hidden, phase(1200.0))
        assertEquals(ApproachUiPhase.Appear, phase(distances.first()))
        assertEquals(ApproachUiPhase.Urgency, phase(distances.last()))
    }

    @Test
    fun offRouteFixesStartOneRerouteAndAKeptRouteWaitsUntilBackOnIt() {
        val tracker = RouteProgressTracker(parseRouteSimSamples(samplesJson))
        var now = 0L
        val coordinator = OffRouteCoordinator(nowMs = { now })
        val onRoute = 59.9 + 200 * dLat
        val besideLon = 10.7 + 120 * dLonAt
        assertEquals("on_route", coordinator.onSnapshot(tracker.update(onRoute, 10.7)))
        // One stray fix is not enough; the third in a row is.
        val off = tracker.update(onRoute, besideLon)
        assertTrue(off.offRoute)
        assertEquals(120.0, off.crossTrackM, 2.0)
        assertEquals("pending", coordinator.onSnapshot(off))
        assertEquals("pending", coordinator.onSnapshot(tracker.update(onRoute + 10 * dLat, besideLon)))
        assertEquals("reroute", coordinator.onSnapshot(tracker.update(onRoute + 20 * dLat, besideLon)))
        // Within the cool-down no second reroute starts.
        repeat(2) { coordinator.onSnapshot(off) }
        now += 1_000
        assertEquals("cooldown", coordinator.onSnapshot(off))
        // Keeping the route: off-route fixes are ignored until one is on the route again.
        now += OffRouteCoordinator.COOLDOWN_MS
        coordinator.suppressUntilOnRoute()
        repeat(4) { assertEquals("suppressed", coordinator.onSnapshot(off)) }
        assertEquals("on_route", coordinator.onSnapshot(tracker.update(onRoute, 10.7)))
        repeat(2) { coordinator.onSnapshot(off) }
        assertEquals("reroute", coordinator.onSnapshot(off))
    }

    @Test
    fun lostFixIsCarriedOnAlongTheRouteFromSensorFrames() {
        val constraint = DrConstraint(parseRouteSimSamples(samplesJson))
        var frameAt = 0L
        val frames = object : DrSensorSource {
            override fun latest(nowMs: Long) = SensorFrame(frameAt, headingDeg = 0.0, forwardAccelMps2 = 0.0)
        }
        val outputs = mutableListOf<DrOutput>()
        val controller = DeadReckoningController(sensorSource = frames, constraintProvider = { constraint }, onOutput = { outputs += it })
        // Ten seconds of good fixes driving north at 10 m/s.
        val t0 = 1_000_000L
        for (s in 0..10) {
            controller.injectGpsSample(
                GpsSample(t0 + s * 1000L, 59.9 + s * 10 * dLat, 10.7, accuracyM = 5f, speedMps = 10.0, bearingDeg = 0.0),
            )
        }
        val lastFixLat = 59.9 + 100 * dLat
        controller.notifyGpsLost(t0 + 11_000L)
        // Then five seconds of sensor frames at 10 Hz with the fix gone.
        var out: DrOutput? = null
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
        assertEquals(10.7, out.lon, 1e-5)
        assertTrue(outputs.last().estimated)
    }

    @Test
    fun simulatedSpeedOverTheHeldLimitShowsOverspeedBeyondTheMargin() {
        val samples = parseRouteSimSamples(samplesJson)
        val hold = SpeedLimitHold()
        var hud = DriveHudState()
        val overspeedAt = mutableMapOf<Double, Boolean>()
        // The HUD as each fix updates it: the posted limit through the hold, then the overspeed check.
        fun onFix(speedKmh: Double, postedKmh: Double) {
            val limit = hold.update(postedKmh)
            hud = hud.copy(
                currentSpeedKmh = speedKmh,
                currentSpeedLimitKmh = limit,
                overspeed = OverspeedHud.isOverspeed(speedKmh, limit),
            )
        }
        for (posted in listOf(50.0, 50.0, 30.0, 30.0, 34.0, 34.0)) {
            var last: android.location.Location? = null
            runBlocking {
                lateinit var sim: RouteSimulator
                sim = RouteSimulator(this, samples, onFix = { last = it; sim.stop() })
                sim.seekToCumM(50.0)
            }
            onFix(last!!.speed * 3.6, posted)
            overspeedAt[posted] = hud.overspeed
        }
        // 36 km/h: under 50; over 30 by 6, beyond the 3 km/h margin; over 34 by 2, within it.
        assertEquals(mapOf(50.0 to false, 30.0 to true, 34.0 to false), overspeedAt)
        assertEquals(36.0, hud.currentSpeedKmh!!, 0.01)
        assertEquals(34.0, hud.currentSpeedLimitKmh!!, 0.0)
        // A coarse speed fix widens the margin.
        assertFalse(OverspeedHud.isOverspeed(36.0, 30.0, speedAccuracyKmh = 8.0))
    }

    @Test
    fun speedCamerasAreLoadedForWarningsOnlyAfterOptIn() {
        val dataDir = Files.createTempDirectory("hazards").toFile()
        val pbf = File(dataDir, "oslo.osm.pbf")
        val cameras = """[{"lat":${59.9 + 300 * dLat},"lon":10.7,"maxspeed":"30"}]"""
        File(dataDir, "live_hazards_cache/oslo.osm").apply { mkdirs() }.resolve("cameras.json").writeText(cameras)
        val optIn = mutableStateOf(false)
        val signs = mutableStateOf("")
        val schools = mutableStateOf("")
        val camerasJson = mutableStateOf("")
        NaviMapTestHooks.lastLiveHazardCameras = -1
        loadLiveHazards(dataDir, pbf, optIn, signs, schools, camerasJson)
        assertEquals("", camerasJson.value)
        assertEquals(0L, NaviMapTestHooks.lastLiveHazardCameras)
        assertEquals("[]", signs.value)
        optIn.value = true
        loadLiveHazards(dataDir, pbf, optIn, signs, schools, camerasJson)
        assertEquals(cameras, camerasJson.value)
        assertEquals(1L, NaviMapTestHooks.lastLiveHazardCameras)
    }
}
