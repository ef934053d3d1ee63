/*
 * Tests route planning over a tiny map that writeMap writes as OSM XML into a temporary folder,
 * under a packs/europe path with a .osm.pbf name. Most tests write that map, then call plan, which
 * runs planRouteResult with the car profile and every option off. Others call single helpers, such
 * as nearRoadInfo, poiLookaheadRaw, localizeNaviRouteStreets and the GPX import, which read the
 * same folder. The snap test opens a map session with comapsSessionOpen and closes it with
 * closeMwmSession before planning again. The gate test relies on RoutePlanGate being object-level
 * state that planRouteResult takes over and then frees.
 */
package no.welmevex.app

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.google.protobuf.ByteString
import crosby.binary.Osmformat
import crosby.binary.file.BlockOutputStream
import crosby.binary.file.FileBlock
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import uniffi.navi.CorridorRouteResult
import uniffi.navi.FfiComapsRouteCode
import uniffi.navi.TravelProfile
import uniffi.navi.comapsSessionOpen

/**
 * Route planning through the app's own planner choice (planRouteResult), the not-on-road snap
 * flow, the plan gate and the GPX import, over stubs/navi's router on a small OSM XML map.
 */
@RunWith(RobolectricTestRunner::class)
class RoutePlanningTest {
    /**
     * Each test gets a fresh folder, and it serves as both the data dir and the pack root, so a
     * test sees only the map it writes.
     */
    @get:Rule val tmp = TemporaryFolder()

    /**
     * A getter, so the application is read when the test runs, after Robolectric has set it up.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()

    /**
     * Storgata runs east from A (59.900, 10.700) through B to C (59.900, 10.720); Kirkeveien runs
     * north from C to D (59.910, 10.720); Parkveien leaves B north to E (59.915, 10.710) and
     * meets D. A to D is 2.2 km straight; through E it is 3.0 km. A fuel station stands beside
     * Storgata east of B.
     */
    private fun writeMap(): File {
        // Node ids 1 to 5 are the points A to E, as id to (lat, lon). At 59.9° N, 0.01° of
        // longitude is about 0.56 km and 0.01° of latitude about 1.11 km. That gives 1.12 + 1.11 ≈
        // 2.2 km through C, and 0.56 + 1.67 + 0.79 ≈ 3.0 km through B and E.
        val nodes = mapOf(1 to (59.900 to 10.700), 2 to (59.900 to 10.710), 3 to (59.900 to 10.720),
            4 to (59.910 to 10.720), 5 to (59.915 to 10.710))
        // Each Triple is a name, a highway value and its node refs. Parkveien runs 2, 5, 4, so it
        // branches at B and rejoins at D.
        val ways = listOf(Triple("Storgata", "residential", listOf(1, 2, 3)),
            Triple("Kirkeveien", "residential", listOf(3, 4)), Triple("Parkveien", "residential", listOf(2, 5, 4)))
        val xml = buildString {
            append("<?xml version='1.0' encoding='UTF-8'?>\n<osm version='0.6'>\n")
            nodes.forEach { (id, p) -> append("<node id='$id' lat='${p.first}' lon='${p.second}'/>\n") }
            // Way ids are 100 plus the list index: Storgata is 100, Kirkeveien 101 and Parkveien
            // 102.
            ways.forEachIndexed { i, (name, kind, refs) ->
                append("<way id='${100 + i}'>")
                refs.forEach { append("<nd ref='$it'/>") }
                append("<tag k='highway' v='$kind'/><tag k='name' v='$name'/>")
                // Only Storgata gets an English name, so the localisation test can see one street
                // renamed and one kept.
                if (name == "Storgata") append("<tag k='name:en' v='Main Street'/>")
                append("</way>\n")
            }
            // Node 9 lies 0.0005° (about 55 m) north of Storgata, between B and C, so it is ahead
            // of A when heading east.
            append("<node id='9' lat='59.9005' lon='10.715'><tag k='amenity' v='fuel'/><tag k='name' v='Circle K'/></node>\n")
            append("</osm>\n")
        }
        // Parent folders are made first because the temporary folder starts empty. The
        // packs/europe/testland path matches the region id europe/testland that the localisation
        // test passes.
        return File(tmp.root, "packs/europe/testland-latest.osm.pbf").apply { parentFile!!.mkdirs(); writeText(xml) }
    }

    /**
     * Blocks the test thread on planRouteResult. Only start, destination and vias vary between
     * tests; there is no waypoint JSON and no long-trip pack. useMwmPlanner takes whatever
     * MwmProductionPlanner.shouldUse reports for the context.
     */
    private fun plan(map: File, from: Waypoint, to: Waypoint, vias: List<Waypoint> = emptyList()): CorridorRouteResult =
        runBlocking {
            planRouteResult(
                ecoForPlan = false, useMwmPlanner = MwmProductionPlanner.shouldUse(context),
                planAbort = AtomicBoolean(false), start = from, planStarted = System.currentTimeMillis(),
                context = context, pbf = map, dataDir = tmp.root, wpsJson = "[]",
                planPackDirPath = map.parentFile!!.absolutePath, longTripPackDir = null,
                profileState = state(TravelProfile.CAR), toPointState = state(to), viaPointsState = state(vias),
                avoidMotorwaysState = state(false), avoidTollsState = state(false), avoidFerriesState = state(false),
                avoidTunnelsState = state(false), preferOfficialState = state(false), preferPilgrimState = state(false),
                longTripEnabledState = state(false), campingPluginState = state(false),
                campingProfessionalState = state(false), stayInCountryState = state(false),
                routePlanProgressState = state(""), statusState = state(""),
            )
        }

    /**
     * planRouteResult takes its options as Compose states; these are read outside any composition.
     */
    private fun <T> state(value: T): MutableState<T> = mutableStateOf(value)

    @Test
    fun viasAreOrderedByProgressFromStartToEnd() {
        // The vias lie on the meridian between a start at 59.0 and an end at 60.0, listed out of
        // order. Their progress along that line is 0.8, 0.2 and 0.5, so the comparator sorts them
        // as 0.2, 0.5, 0.8.
        val vias = listOf(59.8 to 10.0, 59.2 to 10.0, 59.5 to 10.0)
        val sorted = vias.sortedWith(ViaRouteOrderComparator(59.0, 10.0, 60.0, 10.0))
        assertEquals(listOf(59.2 to 10.0, 59.5 to 10.0, 59.8 to 10.0), sorted)
        // A via at the start has progress 0; one halfway has progress one half.
        assertEquals(0.0, MwmProductionPlanner.mergeViasByRouteOrderKey(59.0, 10.0, 60.0, 10.0, 59.0, 10.0), 1e-9)
        assertEquals(0.5, MwmProductionPlanner.mergeViasByRouteOrderKey(59.0, 10.0, 60.0, 10.0, 59.5, 10.0), 1e-3)
    }

    @Test
    fun carRouteFromToGoesThroughTheVia() {
        val map = writeMap()
        // Via E forces the longer path over Parkveien, about 3.0 km against 2.2 km direct through
        // C.
        val result = plan(map, Waypoint("A", 59.900, 10.700), Waypoint("D", 59.910, 10.720), listOf(Waypoint("E", 59.915, 10.710)))
        // The report is the assertion message, so a failing plan shows its own report.
        assertTrue(result.report, result.report.contains("PASS"))
        assertEquals(3.0, result.distanceKm, 0.15)
        // Collects each maneuver's street, with an empty string where optString finds none.
        val streets = JSONArray(result.maneuversJson).let { a -> (0 until a.length()).map { a.getJSONObject(it).optString("street") } }
        assertTrue(streets.toString(), "Parkveien" in streets)
        // The destination fills the POI of a passing plan.
        assertEquals("D", result.poiName)
    }

    @Test
    fun routeStreetsTakeTheLocaleNamesOfTheRegionMap() {
        writeMap()
        // Two hand-made maneuvers, named with the map's local names, stand in place of a planned
        // route.
        val maneuvers = """[{"kind":"turn","street":"Storgata"},{"kind":"arrive","street":"Kirkeveien"}]"""
        // Localises for en-GB against region europe/testland, the folder writeMap uses. The lambda
        // runs twice: before and after the map file is rewritten as PBF.
        val localize = { runBlocking { localizeNaviRouteStreets(tmp.root, "en-GB", state("europe/testland"), state(maneuvers), state("[]")) } }
        val streets = { json: String -> JSONArray(json).let { a -> (0 until a.length()).map { a.getJSONObject(it).getString("street") } } }
        // The second value is the samples JSON, passed in as [] and expected back as [].
        val (localized, samples) = localize()
        assertEquals(listOf("Main Street", "Kirkeveien"), streets(localized))
        assertEquals("[]", samples)
        // A device's region file is OSM PBF; its names are read too.
        val strings = listOf("", "name", "Kirkeveien", "name:en", "Church Road").map { ByteString.copyFromUtf8(it) }
        // Way 101 is Kirkeveien's id in the XML map; the way carries tags only, no nodes.
        val way = Osmformat.Way.newBuilder().setId(101).addAllKeys(listOf(1, 3)).addAllVals(listOf(2, 4))
        val block = Osmformat.PrimitiveBlock.newBuilder().setStringtable(Osmformat.StringTable.newBuilder().addAllS(strings))
            .addPrimitivegroup(Osmformat.PrimitiveGroup.newBuilder().addWays(way)).build()
        // Overwrites the XML map in place with a PBF made of a header block followed by one data
        // block.
        BlockOutputStream(File(tmp.root, "packs/europe/testland-latest.osm.pbf").outputStream()).use { out ->
            out.write(FileBlock.newInstance("OSMHeader", Osmformat.HeaderBlock.getDefaultInstance().toByteString(), null))
            out.write(FileBlock.newInstance("OSMData", block.toByteString(), null))
        }
        // Storgata has no English name in the new file, so it stays as it is, while Kirkeveien
        // becomes Church Road. The names therefore come from the file as it reads at call time.
        assertEquals(listOf("Storgata", "Church Road"), streets(localize().first))
    }

    @Test
    fun startOffTheRoadLeadsToTheSnapChoiceAndASecondPlanFromTheSnappedPoint() {
        val map = writeMap()
        val to = Waypoint("D", 59.910, 10.720)
        // 890 m south of Storgata: beyond the router's snap radius, within the suggestion's.
        val first = plan(map, Waypoint("field", 59.892, 10.700), to)
        val flow = SnapChoiceFlow()
        // The failed plan's report tells which end was off the road; if that is not the start, the
        // assertion message shows the report.
        val role = SnapChoiceFlow.roleFromReport(first.report)
        assertEquals(first.report, NotOnRoadRole.START, role)
        // Puts the flow into its failed state with the position that failed, before requestSnap is
        // asked for a lookup.
        flow.onRouteFailed(role, 59.892, 10.700)
        // The map session holds the same map, as the session bootstrap would open it on a device.
        val leaves = File(tmp.root, "mwm/1").apply { mkdirs() }
        map.copyTo(File(leaves, "testland.mwm"))
        // Opens the session on the mwm folder, with tmp.root as the data dir; its ok flag must
        // hold before the snap lookup runs.
        assertTrue(comapsSessionOpen(tmp.root.resolve("mwm").absolutePath, tmp.root.absolutePath, null, false).ok)
        val lookup = flow.requestSnap()!!
        // The flow's state is mirrored in a Compose state, which the requestSnap helper writes its
        // answer to.
        val shown = state<SnapChoiceFlow.State>(flow.state)
        runBlocking { requestSnap(flow, FfiComapsRouteCode.START_NOT_ON_ROAD, lookup, state(TravelProfile.CAR), shown) }
        // Planning stays on the region file: with no installed maps for it, the session closes again.
        closeMwmSession(context)
        val offer = (shown.value as SnapChoiceFlow.State.Preview).offer
        // The offer is A, Storgata's west end, straight north of the fix.
        assertEquals(59.900, offer.snapLat, 1e-4)
        assertEquals(10.700, offer.snapLon, 1e-4)
        val confirmed = flow.confirm()!!
        // Plans again from the confirmed point, to the same destination.
        val second = plan(map, Waypoint("road", confirmed.snapLat, confirmed.snapLon), to)
        assertTrue(second.report, second.report.contains("PASS"))
    }

    @Test
    fun roadNearAFixIsNamedAndNoneBeyondTheSnapRadius() {
        writeMap()
        val profile = state(TravelProfile.CAR)
        // 59.9003 lies about 33 m north of Storgata, midway between A and B.
        val near = runBlocking { nearRoadInfo(tmp.root, 59.9003, 10.705, TravelProfile.CAR, profile) }!!
        assertEquals("Storgata", near.label)
        assertEquals("residential", near.highway)
        // 890 m south of Storgata the lookup gives the not-on-road answer.
        assertNull(runBlocking { nearRoadInfo(tmp.root, 59.892, 10.700, TravelProfile.CAR, profile) })
    }

    @Test
    fun poisAheadComeFromTheRegionMapWhenNoPackCoversThePosition() {
        writeMap()
        // Looks ahead from A with an empty JSON list as the second argument, so the region map in
        // tmp.root is what supplies the hit.
        fun hits(heading: Double) = JSONObject(
            runBlocking { poiLookaheadRaw(tmp.root, "[]", 59.900, 10.700, heading, lookaheadEnabled = true) },
        ).getJSONArray("hits")
        // Heading east along Storgata the station lies ahead, with its map tags; heading west, behind.
        val hit = hits(90.0).getJSONObject(0)
        assertEquals("Circle K", hit.getString("name"))
        assertEquals("fuel", hit.getJSONObject("tags").getString("amenity"))
        // A is Storgata's west end, so heading west leaves nothing ahead.
        assertEquals(0, hits(270.0).length())
    }

    @Test
    fun aSecondPlanReplacesTheRunningOne() {
        val map = writeMap()
        var firstCancelled = false
        // The running plan releases the gate when it is cancelled, as planRouteResult's own does.
        assertTrue(RoutePlanGate.tryBeginOrReplace { firstCancelled = true; RoutePlanGate.end() })
        // planRouteResult must take the gate over from the first plan by calling its cancel
        // callback before it plans.
        val second = plan(map, Waypoint("A", 59.900, 10.700), Waypoint("D", 59.910, 10.720))
        assertTrue(firstCancelled)
        assertTrue(second.report, second.report.contains("PASS"))
        // Once the plan has returned, the gate is free again, so it does not carry over into later
        // tests.
        assertFalse(RoutePlanGate.isRunning())
    }

    @Test
    fun gpxTrackIsImportedIntoARouteLine() {
        // Three track points: A, B, and a point 0.01° north of B. The legs are about 0.56 km and
        // 1.11 km.
        val gpx = File(tmp.root, "tur.gpx").apply {
            writeText(
                "<?xml version='1.0'?><gpx version='1.1' creator='test'><trk><name>Tur</name><trkseg>" +
                    "<trkpt lat='59.900' lon='10.700'/><trkpt lat='59.900' lon='10.710'/><trkpt lat='59.910' lon='10.710'/>" +
                    "</trkseg></trk></gpx>",
            )
        }
        GpxImport.importUri(context, Uri.fromFile(gpx))
        // The import runs off the test thread; the main looper turns until its loading flag drops.
        awaitUntil { !GpxImport.ui.loading }
        val doc = GpxImport.ui.doc!!
        val line = doc.lines.single()
        assertEquals(3, line.pointCount)
        // A null ascent is passed on as 0.0.
        val route = MwmProductionPlanner.trackRoute(TravelProfile.HIKING, line.latlon, line.lengthM, line.ascentM ?: 0.0, line.name)
        assertTrue(route.report, route.report.contains("PASS"))
        // The polyline is lon,lat pairs joined by ';', so its last pair is the track's end at
        // 59.91 N, 10.71 E.
        assertEquals("10.71,59.91", route.routePolyline.split(';').last())
        // 0.56 km plus 1.11 km gives the 1.67 km expected.
        assertEquals(1.67, route.distanceKm, 0.05)
    }
}
