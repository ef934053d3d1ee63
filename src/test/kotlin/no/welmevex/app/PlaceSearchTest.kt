/*
 * Builds an offline place index in the app data directory from an Oslo OSM map and starts a
 * StubServer whose map adds Bergen, so a Bergen hit can only come from online search. setUp also
 * enables online search at that server and gives the shadow ConnectivityManager's active network
 * internet and validated capabilities. search wraps runSearchOutcome with fresh state holders
 * around the shared online flag and mapState. onWorker runs the long-press and waypoint functions
 * on a background dispatcher while the test thread turns the main looper they post to.
 */
package no.welmevex.app

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.server.StubServer
import uniffi.navi.PlaceHit

/**
 * Place search and the long press as the map screen runs them, on an offline index built from a
 * small OSM XML map of Oslo and the stand-in server, whose map also holds Bergen.
 */
@RunWith(RobolectricTestRunner::class)
class PlaceSearchTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val dataDir: File = NaviAppData.resolve(context)
    private val serverDir: File = Files.createTempDirectory("osm").toFile()
    private lateinit var server: StubServer
    /**
     * Starts false; only the test that expects online hits sets it true.
     */
    private val online = mutableStateOf(false)
    /**
     * The camera starts in central Oslo, next to the indexed places.
     */
    private val mapState = mutableStateOf(MapRouteState(cameraLat = 59.91, cameraLon = 10.75))

    @Before
    fun setUp() {
        val pbf = File(dataDir, "oslo-latest.osm.pbf").apply { writeText(osm(OSLO)) }
        // Hits from this index carry "europe/norway" as their region id.
        ensurePlaceIndexReady("europe/norway", dataDir, pbf, context)
        File(serverDir, "norway.osm").writeText(osm(OSLO + BERGEN))
        server = StubServer(serverDir, 0).start()
        OnlinePlaceSearch.limiter.resetForTests()
        OnlinePlaceSearch.setEnabled(context, true)
        OnlinePlaceSearch.setBaseUrl(context, "http://127.0.0.1:${server.port}")
        val cm = context.getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        // Marks the active network as having internet and as validated, the state of a working
        // connection.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    @After
    fun tearDown() {
        server.stop()
        serverDir.deleteRecursively()
    }

    /**
     * runBlocking's scope becomes the search's scope, and each call gets new result, flag and
     * base-URL holders.
     */
    private fun search(query: String): PlaceSearchOutcome = runBlocking {
        runSearchOutcome(
            this, query, dataDir, allowOnlineFallback = true, context, mapState,
            mutableStateOf(emptyList()), mutableStateOf(false), online, mutableStateOf(OnlinePlaceSearch.baseUrl(context)),
        )
    }

    /** Runs [block] off the main thread while the test thread turns the main looper it posts to. */
    private fun <T> onWorker(block: suspend () -> T): T {
        // Dispatchers.Default keeps the block off the test thread, which stays free to run the
        // main-thread work the block posts.
        val job = CoroutineScope(Dispatchers.Default).async { block() }
        while (!job.isCompleted) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        // The job is already complete here, so await returns its value at once or rethrows the
        // block's exception.
        return runBlocking { job.await() }
    }

    @Test
    fun offlineIndexGivesRankedHitsOrNone() {
        // The online flag is still false, so only the offline index answers.
        val outcome = search("Oslo")
        assertTrue(outcome.dbReady)
        assertFalse(outcome.onlineSearchUsed)
        // Without online or native hits only feature-like kinds stay: the station drops out.
        assertEquals(listOf("Oslo", "Oslofjorden", "Gamle Oslo"), outcome.hits.map { it.name })
        assertEquals("europe/norway", outcome.hits[0].regionId)
        // Bergen is only on the server and online is off, so there are no hits.
        assertTrue(search("Bergen").hits.isEmpty())
        // The country after the comma keeps the hits to it.
        assertEquals("Oslo", search("Oslo, Norway").hits.first().name)
        // Sweden's code rules out every hit from the Norway index.
        assertTrue(search("Oslo, Sweden").hits.isEmpty())
    }

    @Test
    fun onlineHitsComeInWhenOfflineFindsNone() {
        // Bergen is missing from the offline index, so its hit comes from the server's map.
        online.value = true
        val outcome = search("Bergen")
        assertTrue(outcome.onlineSearchUsed)
        assertEquals(listOf("Bergen"), outcome.hits.map { it.name })
        // The latitude matches the server's Bergen node exactly.
        assertEquals(60.3913, outcome.hits[0].lat, 1e-6)
    }

    @Test
    fun longPressIsLabelledWithTheNearestNamedPlaceOrItsCoordinates() {
        val pending = mutableStateOf<MapMarkPending?>(null)
        val status = mutableStateOf("")
        // 59.9112, 10.7530 lies beside Oslo S (59.9111, 10.7528), so the mark takes its name with
        // kind map-resolved, and the camera moves to the pressed point.
        onWorker { resolveAndMarkLongPress(59.9112, 10.7530, online, context, pending, mapState, status) }
        assertEquals(MapMarkPending(59.9112, 10.7530, "Oslo S", "map-resolved"), pending.value)
        assertEquals("Marked: Oslo S", status.value)
        assertEquals(59.9112, mapState.value.cameraLat!!, 1e-9)
        // 59.5, 10.0 is far from every named place, so the label falls back to coordinates with
        // five decimals and the kind is map-mark.
        onWorker { lookupLongPressLabel(59.5, 10.0, online, context, pending, mapState, status) }
        assertEquals("map-mark", pending.value?.kind)
        assertEquals("Marked: 59.50000, 10.00000", status.value)
    }

    @Test
    fun gpsWaypointTakesTheResolvedNameAndViasStopAtFour() {
        // From starts as the generic "My position" waypoint at the point beside Oslo S.
        val from = mutableStateOf<Waypoint?>(Waypoint("My position", 59.9112, 10.7530))
        val to = mutableStateOf<Waypoint?>(null)
        val vias = mutableStateOf(emptyList<Waypoint>())
        val target = mutableStateOf(SearchTarget.To)
        val status = mutableStateOf("")
        val map = mutableStateOf(MapRouteState())
        val hits = mutableStateOf(emptyList<PlaceHit>())
        val query = mutableStateOf("")
        onWorker {
            // Looks up the clicked point and replaces From's generic name with the resolved place.
            upgradeClickedWaypoint(
                online, context, SearchTarget.From, 59.9112, 10.7530,
                from, to, vias, target, mutableStateOf(true), status, map, hits, query,
            )
        }
        assertEquals("Oslo S", from.value?.name)
        assertEquals("Set from: Oslo S", status.value)
        val hit = PlaceHit(0, "Gamle Oslo", "place:suburb", 59.90, 10.77, "", "Oslo", "europe/norway")
        // Five via hits at latitudes 59.90, 59.91, 59.92, 59.93 and 59.94: the first four are
        // added, and the fifth is refused with the status message.
        repeat(5) { i ->
            applyHit(
                hit.copy(lat = 59.90 + i * 0.01), SearchTarget.Via, true, false, target,
                from, mutableStateOf(false), to, vias, status, map, hits, query,
            )
        }
        assertEquals(4, vias.value.size)
        assertEquals("At most 4 vias \u2014 remove one first", status.value)
        // Applying a hit leaves the camera at zoom 12.
        assertEquals(12.0, map.value.cameraZoom)
    }

    private companion object {
        /**
         * Wraps node lines in an OSM 0.6 document; OSLO + BERGEN gives the server's larger map.
         */
        fun osm(body: String) = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<osm version=\"0.6\">\n$body</osm>\n"

        const val OSLO = """  <node id="1" lat="59.9139" lon="10.7522"><tag k="name" v="Oslo"/><tag k="place" v="city"/></node>
  <node id="2" lat="59.9111" lon="10.7528"><tag k="name" v="Oslo S"/><tag k="railway" v="station"/></node>
  <node id="3" lat="59.9050" lon="10.7780"><tag k="name" v="Gamle Oslo"/><tag k="place" v="suburb"/></node>
  <node id="4" lat="59.8500" lon="10.6500"><tag k="name" v="Oslofjorden"/><tag k="natural" v="bay"/></node>
"""
        const val BERGEN = """  <node id="5" lat="60.3913" lon="5.3221"><tag k="name" v="Bergen"/><tag k="place" v="city"/></node>
"""
    }
}
