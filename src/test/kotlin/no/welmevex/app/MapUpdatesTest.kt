/*
 * Checks under Robolectric that a region extract older than the served one is reported as
 * outdated, replaced by the served file, and then reported as current. It also checks that
 * refreshing the installed maps afterwards writes a snapshot that lists the region. The same plan,
 * status and due states go to both update checks and to the apply, and the status text is what the
 * test asserts on. The server is stopped before the refresh, so that step runs without it.
 */
package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.StubServer

/** OSM updates of the downloaded region (check, apply) and the installed-maps refresh after them. */
@RunWith(RobolectricTestRunner::class)
class MapUpdatesTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Resolved again on each access rather than stored.
     */
    private val dataDir: File get() = NaviAppData.resolve(context)

    /** Each test has its own files dir; the process-wide pack dir is watched until told to stop. */
    @Before
    fun stopWatchingPackDir() = LongTripPackStorage.stopWatching()

    @Test
    fun aNewerExtractIsFoundAppliedAndIndexedAndTheRegionListedAsInstalled() = runBlocking {
        val local = PackRegionAvailability.pbfFile(dataDir, "europe/norway")
        local.parentFile!!.mkdirs()
        local.writeText(NORDBY_MAP)
        // Backdates the local extract by eight days (8 × 86,400,000 ms).
        local.setLastModified(System.currentTimeMillis() - 8 * 86_400_000L)
        // The served extract differs from the local one only by this renamed text, so the later
        // content check can tell the two apart.
        val fresh = NORDBY_MAP.replace("Skogbu", "Skogbu turisthytte")
        val served = tmp.newFolder("served")
        File(served, "europe").mkdirs()
        // The served path mirrors the region id, ending in "-latest.osm.pbf".
        File(served, "europe/norway-latest.osm.pbf").writeText(fresh)
        val plan = mutableStateOf<String?>(null)
        val status = mutableStateOf("")
        val due = mutableStateOf(false)
        val server = StubServer(served).start()
        try {
            loadUpdatePlanAndReminder(dataDir, plan, status, due)
            assertTrue(status.value, status.value.startsWith("Map update available: europe/norway: sequence "))
            // The apply needs the plan that the check above filled in, so these two calls must
            // stay in this order.
            runOsmUpdate(dataDir, this, plan, status, mutableStateOf("europe/norway"), context)
            assertEquals("Map data updated. Preparing search and routes in the background.", status.value)
            assertEquals(fresh, local.readText())
            loadUpdatePlanAndReminder(dataDir, plan, status, due)
            assertEquals("Map data is up to date.", status.value)
        } finally {
            server.stop()
        }
        // getOrThrow turns a failed refresh into a test failure.
        refreshInstalledMaps(context).getOrThrow()
        assertEquals("installed maps: europe/norway place=INTACT profiles=-",
            File(dataDir, "installed-maps-snapshot.txt").readText())
    }
}
