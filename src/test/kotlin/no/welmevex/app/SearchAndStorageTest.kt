/*
 * Screen tests that start MainActivity, through ScreenDriver or Robolectric directly, and drive
 * search, the tools panel and map storage. Local HTTP servers serve map files, OSM updates and a
 * DEM download. Much of what the tests touch is process-level state: installed maps, the migration
 * UI, pack watching and the map session. closeScreens therefore resets it after each test and
 * deletes the packs folder in the app's data dir. awaitText is the common wait: it idles the
 * looper until a tagged node's text passes a predicate, then returns that text.
 */
package no.welmevex.app

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import androidx.compose.ui.semantics.SemanticsActions
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import stubs.server.StubServer
import uniffi.navi.defaultPackServerBaseUrl
import uniffi.navi.mwmMigrationRun
import uniffi.navi.mwmMigrationStart

/**
 * Search and map storage from the app's start: the indexing status lines, search before any
 * index, the place-index extras at a cold debug start, OSM updates, terrain DEM progress, the map
 * storage's update and the map migration's progress and end.
 */
@RunWith(RobolectricTestRunner::class)
class SearchAndStorageTest {
    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * Stored once per test instance; dataDir below is resolved from it on each read.
     */
    private val context: Context = RuntimeEnvironment.getApplication()
    private val dataDir: File get() = NaviAppData.resolve(context)

    /** What the tests started and installed ends with them, as in a new app process. */
    @After
    fun closeScreens() {
        // Screens end first, so no composition acts on state while it is reset below.
        ScreenDriver.closeOpenScreens()
        MwmMigration.closeDone()
        MwmMigration.hideProgress()
        MwmMigration.showStorage(false)
        LongTripPackStorage.stopWatching()
        // Removes the maps a test installed; the refresh that follows makes InstalledMaps see the
        // emptied folder.
        File(dataDir, PackRegionAvailability.PACKS_DIR).deleteRecursively()
        InstalledMaps.refresh(context)
        // Closes any map session a test left open.
        closeMwmSession(context)
    }

    private fun ScreenDriver.awaitText(tag: String, what: (String) -> Boolean): String {
        var last: String? = null
        // Each try idles the looper for three seconds, reads the node's text if the node is there
        // and keeps it, and passes only when the predicate accepts that text.
        awaitTrue("$tag: $last") { idle(); node(tag)?.let { text(tag) }.also { last = it }?.let(what) == true }
        return last!!
    }

    private fun ScreenDriver.search(q: String) {
        type("search_field", q)
        // The IME action submits the typed query, as the keyboard's action key would.
        action("search_field", SemanticsActions.OnImeAction)
    }

    /** Serves release 240601 with region europe_norway's leaf Norway_Oslo (the Nordby map) and its World.mwm. */
    private fun servedRelease(): File {
        // The layout is mwm/<release>/<region>/<leaf>.mwm, with World.mwm at the release root;
        // both files hold the Nordby map text.
        val root = tmp.newFolder("served")
        File(root, "mwm/240601/europe_norway").mkdirs()
        File(root, "mwm/240601/europe_norway/Norway_Oslo.mwm").writeText(NORDBY_MAP)
        File(root, "mwm/240601/World.mwm").writeText(NORDBY_MAP)
        return root
    }

    @Test
    fun searchBeforeAnyIndexIsNotReadyThenTheInstalledRegionIsReadyAndFound() {
        val screen = ScreenDriver()
        screen.search("Nordby")
        assertEquals(context.getString(R.string.search_maps_not_ready), screen.awaitText("map_status") { it.startsWith("Search is") })
        // The map is installed while the screen runs, and the status moves on without a restart.
        writeNordbyMap()
        assertEquals("Region ready: Norway", screen.awaitText("map_status") { it.startsWith("Region ready") })
        screen.search("Nordby")
        screen.awaitText("search_hit_0") { it.startsWith("Nordby") }
    }

    @Test
    fun placeIndexExtrasIndexAnInstalledRegionAtAColdDebugStart() {
        val pbf = writeNordbyMap()
        // Marks the shared application info debuggable, as the cold debug start needs.
        context.applicationInfo.flags = context.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        ScreenDriver.closeOpenScreens()
        // A new process has scanned no installed maps yet.
        (InstalledMaps.javaClass.getDeclaredField("last").apply { isAccessible = true }.get(InstalledMaps) as AtomicReference<*>).set(null)
        val intent = Intent(Intent.ACTION_MAIN).putExtra("navi_place_index_pbf", pbf.path).putExtra("navi_place_index_region", "europe/norway")
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        try {
            // The queueing is checked in the IdlePackJobs log right after setup, without turning
            // the looper.
            val logs = ShadowLog.getLogsForTag("IdlePackJobs").map { it.msg }
            assertFalse(logs.toString(), logs.any { it.startsWith("refusing PLACE_INDEX") })
            assertTrue(logs.toString(), logs.any { it.startsWith("debug place-index queued") })
        } finally {
            // This activity is not in ScreenDriver's list, so it is ended here.
            controller.pause().stop().destroy()
        }
    }

    @Test
    fun appliedOsmUpdateRebuildsTheRegionsPlaceIndexWithOrWithoutItsPath() {
        val screen = startOnNordbyMap()
        val pbf = PackRegionAvailability.pbfFile(dataDir, "europe/norway")
        val served = tmp.newFolder("served")
        val fresh = File(served, "europe/norway-latest.osm.pbf").apply { parentFile!!.mkdirs() }
        val server = StubServer(served).start()
        try {
            screen.click("btn_tools")
            // Round 0 gives the region path and round 1 leaves it empty; each round adds a new
            // hamlet, Nyby and then Østby.
            for ((round, place) in listOf("europe/norway" to "Nyby", "" to "Østby").withIndex()) {
                // The installed file is dated far back, so the served file is always the newer
                // one.
                pbf.setLastModified(1_000_000_000_000L)
                fresh.writeText(NORDBY_MAP.replace("</osm>", """<node id="20" lat="60.005" lon="10.01"><tag k="name" v="${place.second}"/><tag k="place" v="hamlet"/></node></osm>"""))
                // The served file is dated (1 - round) minutes back: one minute in round 0, now in
                // round 1.
                fresh.setLastModified(System.currentTimeMillis() - (1 - round) * 60_000L)
                screen.type("tools_path", place.first)
                screen.click("tools_check_osm_updates")
                screen.awaitText("map_status") { it.startsWith("Map update available") }
                screen.click("tools_apply_osm_update")
                screen.awaitText("map_status") { it.startsWith("Map data updated") }
                screen.search(place.second)
                screen.awaitText("search_hit_0") { it.startsWith(place.second) }
                val rows = PlaceIndexIntact.readRows(File(dataDir, PlaceIndexStorage.DB_NAME), "SELECT region_id FROM name_entries WHERE name = ?", place.second)
                // In both rounds the new name is indexed under europe/norway only.
                assertEquals(listOf(listOf("europe/norway")), rows)
            }
        } finally {
            server.stop()
        }
    }

    @Test
    fun terrainDemProgressFollowsTheDownload() {
        // The archive's first half arrives, then the server waits until the screen has shown it.
        val body = ByteArray(2_000_000)
        val gate = CountDownLatch(1)
        // Binds to the port StubServer.portFromEnv gives.
        val slow = HttpServer.create(InetSocketAddress("127.0.0.1", StubServer.portFromEnv()), 0).apply {
            createContext("/") { ex ->
                if (ex.requestURI.path != "/dem/europe-norway.pmtiles") return@createContext ex.sendResponseHeaders(404, -1).also { ex.close() }
                ex.sendResponseHeaders(200, body.size.toLong())
                ex.responseBody.write(body, 0, body.size / 2)
                ex.responseBody.flush()
                // Blocks the handler for up to 30 s. The test releases it once 50% shows, and the
                // finally releases it if the test fails first.
                gate.await(30, TimeUnit.SECONDS)
                ex.responseBody.write(body, body.size / 2, body.size - body.size / 2)
                ex.close()
            }
            start()
        }
        try {
            val screen = ScreenDriver()
            screen.click("btn_tools")
            screen.type("tools_path", "europe/norway")
            screen.click("tools_download_dem")
            screen.awaitText("tools_pmtiles_progress") { it == "Downloading terrain DEM… 50%" }
            gate.countDown()
            screen.awaitText("map_status") { it.startsWith("DEM completed") }
        } finally {
            gate.countDown()
            slow.stop(0)
        }
    }

    @Test
    fun mapStorageOffersTheNewerReleaseAndUpdatesToIt() {
        // Installs release 240101 as the active one with the Nordby leaf, older than the served
        // 240601.
        val mwm = File(MwmDataDir.resolve(context), "mwm")
        File(mwm, "releases/240101/leaves").mkdirs()
        File(mwm, "releases/240101/leaves/Norway_Oslo.mwm").writeText(NORDBY_MAP)
        File(mwm, "active.json").writeText("""{"version": "240101"}""")
        val server = StubServer(servedRelease()).start()
        try {
            val screen = ScreenDriver()
            screen.click("btn_tools")
            screen.click("btn_mwm_map_storage")
            screen.awaitTag("btn_mwm_storage_update")
            // The screen's second summary, which does not fetch, keeps the update.
            awaitTrue("summaries") { screen.idle(); !MwmStorage.state.loading }
            screen.click("btn_mwm_storage_update")
            // The update makes 240601 the active release, after which the update button is gone.
            screen.awaitText("mwm_storage_summary") { it.contains("240601") }
            assertNull(screen.node("btn_mwm_storage_update"))
        } finally {
            server.stop()
        }
    }

    @Test
    fun migrationProgressIsInBytesAndItsDoneDialogEndsWithTheDecision() {
        val old = writeNordbyMap()
        // A .car.rkyv graph beside the PBF marks the region as being in the old format.
        File(old.parentFile, "norway-latest.car.rkyv").writeText("graph")
        val dir = MwmMigration.dataDir(context).absolutePath
        // An offer an earlier test left open would lie over the progress screen.
        MwmMigration.later(context)
        val server = StubServer(servedRelease()).start()
        try {
            // The detection JSON holds the one region and its old map's size in bytes.
            val detected = """[{"region_id": "europe/norway", "old_bytes": ${old.length()}}]"""
            mwmMigrationStart(dir, defaultPackServerBaseUrl(), detected, "", "", 1_000_000_000uL, false)
            // The queued migration is reattached at start; nothing of its leaf is installed yet.
            val leafBytes = formatBytes(NORDBY_MAP.toByteArray().size.toLong())
            ScreenDriver().awaitText("mwm_mig_bytes") { it == "0 B of $leafBytes" }
            // The progress screen ends before the migration runs here, on the test thread.
            ScreenDriver.closeOpenScreens()
            MwmMigration.hideProgress()
            // Runs the queued migration to its end; its result must mention verified.
            assertTrue(mwmMigrationRun(dir, defaultPackServerBaseUrl()).contains("verified"))
            val decide = ScreenDriver()
            // A new screen shows the done dialog, which asks whether to keep the old region.
            decide.awaitTag("btn_mwm_mig_keep_old")
            decide.click("btn_mwm_mig_keep_old")
            decide.awaitText("mwm_mig_done_dialog") { it.contains(context.getString(R.string.mwm_mig_done_kept)) }
            decide.click("btn_mwm_mig_done_close")
        } finally {
            server.stop()
        }
        // Once decided, neither the next start nor the storage screen asks again; the kept old
        // region's delete says what it freed, and the refresh after it keeps that message.
        val screen = ScreenDriver()
        screen.click("btn_tools")
        screen.click("btn_mwm_map_storage")
        screen.awaitTag("btn_mwm_storage_delete_old_norway")
        screen.click("btn_mwm_storage_delete_old_norway")
        screen.click("btn_mwm_storage_delete_old_confirm")
        // Waits until the storage refresh finishes with no old regions listed.
        awaitTrue("refreshed") { screen.idle(); !MwmStorage.state.loading && MwmStorage.state.oldRegions.isEmpty() }
        assertTrue(MwmStorage.state.message.toString(), MwmStorage.state.message.orEmpty().startsWith("Deleted Norway"))
        assertNull(MwmMigration.ui.done)
        // The old PBF, kept by the migration's decision, is gone after the storage screen's
        // delete.
        assertFalse(old.exists())
    }
}
