/*
 * Drives the Tools panel and the map migration host of the real MainActivity, with StubServer
 * serving temporary directories as the download source for regions, DEM tiles and OSM updates.
 * Most tests click through the panel and then poll the map_status line with awaitStatus. They then
 * check the files under the app's data directory that the action created, changed or removed. The
 * migration screens, the pack storage watcher and the installed-maps snapshot live for the whole
 * process. @After therefore closes the screens, deletes the Norway region the migration test
 * wrote, refreshes the snapshot and idles the main looper before the next test begins.
 */
package no.welmevex.app

import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import java.io.File
import java.nio.file.Files
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer

/** The Tools panel and the migration host as the map screen opens them, on the real MainActivity. */
@RunWith(RobolectricTestRunner::class)
class ToolsPanelTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * A getter, so the directory is resolved again on each use.
     */
    private val dataDir: File get() = NaviAppData.resolve(context)
    /** Starts the app; the test's @After ends it, so that none of its screens keeps polling. */
    private fun start(intent: Intent = Intent(Intent.ACTION_MAIN)) = ScreenDriver(intent)

    /**
     * The migration's screens are process-wide state: each test closes the activity and what it
     * opened, and lets the main looper take that in before it ends (a screen left polling stalls
     * the compositions of later tests).
     */
    @After
    fun closeMigrationScreens() {
        ScreenDriver.closeOpenScreens()
        MwmMigration.later(context)
        MwmMigration.showStorage(false)
        LongTripPackStorage.stopWatching()
        // The installed-maps snapshot outlives the test: it is left without this test's old maps.
        PackRegionAvailability.pbfFile(dataDir, "europe/norway").parentFile!!.deleteRecursively()
        InstalledMaps.refresh(context)
        // Gives the main looper 3 s of posted work, so the closes and the refresh above have taken
        // effect before the next test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
    }

    /** Turns the main looper until the map's status line shows [prefix]. */
    private fun ScreenDriver.awaitStatus(prefix: String): String {
        // Keeps the last text seen, so the caller gets the whole status line and not just its
        // prefix. A missing node counts as not yet shown, and polling goes on.
        var shown: String? = null
        if (awaitUntil { node("map_status")?.let { text("map_status") }?.also { shown = it }?.startsWith(prefix) == true }) return shown!!
        // On timeout, the message carries the status shown at that moment, or null if there is
        // none.
        throw AssertionError("no status $prefix: ${node("map_status")?.let { text("map_status") }}")
    }

    /**
     * Matches exact text in any node's list of texts, not a prefix.
     */
    private fun ScreenDriver.shows(text: String) =
        nodes().any { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }

    @Test
    fun regionTypedByCountryDownloadsFromTheServerAndIsReady() {
        val served = Files.createTempDirectory("served").toFile()
        File(served, "europe").mkdirs()
        // The served tree mirrors the layout the download asks for: one small OSM document with a
        // single town.
        File(served, "europe/andorra-latest.osm.pbf").writeText(
            """<osm version="0.6"><node id="1" lat="42.5" lon="1.52"><tag k="name" v="Andorra la Vella"/><tag k="place" v="town"/></node></osm>""",
        )
        val server = StubServer(served).start()
        try {
            val screen = start()
            screen.click("btn_tools")
            // Typing the country fills the region path with europe/andorra.
            screen.type("tools_country", "Andorra")
            assertTrue(screen.text("tools_path").contains("europe/andorra"))
            screen.click("tools_download_region")
            assertEquals("Region ready: Andorra", screen.awaitStatus("Region ready"))
            // The download is stored at the same pbfFile path that the availability check uses.
            assertTrue(PackRegionAvailability.pbfFile(dataDir, "europe/andorra").isFile)
        } finally {
            server.stop()
        }
    }

    @Test
    fun downloadedRegionIsDeletedOnlyAfterTheConfirm() {
        val pbf = PackRegionAvailability.pbfFile(dataDir, "europe/andorra")
        pbf.parentFile!!.mkdirs()
        pbf.writeText("<osm version=\"0.6\"/>")
        val screen = start()
        screen.click("btn_tools")
        screen.type("tools_path", "europe/andorra")
        screen.click("tools_delete_region")
        screen.awaitTag("tools_delete_region_cancel")
        // Cancel must leave the file in place. Only the confirm deletes it and reports it in the
        // status.
        screen.click("tools_delete_region_cancel")
        assertTrue(pbf.isFile)
        screen.click("tools_delete_region")
        screen.awaitTag("tools_delete_region_confirm")
        screen.click("tools_delete_region_confirm")
        assertTrue(screen.awaitStatus("Deleted Andorra").isNotEmpty())
        assertFalse(pbf.exists())
    }

    @Test
    fun migrationIsOfferedAtStartWhenOldMapsExist() {
        val pbf = PackRegionAvailability.pbfFile(dataDir, "europe/norway")
        pbf.parentFile!!.mkdirs()
        pbf.writeText("<osm/>")
        // A graph file next to the region's extract makes the start offer migration, and the offer
        // lists that single region.
        File(pbf.parentFile, "norway-latest.car.rkyv").writeText("graph")
        start().awaitTag("mwm_migration_offer")
        assertEquals(listOf("europe/norway"), MwmMigration.ui.detected.map { it.regionId })
    }

    @Test
    fun mapStorageOpensFromTheMapsSection() {
        val screen = start()
        screen.click("btn_tools")
        screen.click("btn_mwm_map_storage")
        screen.awaitTag("mwm_storage_screen")
    }

    @Test
    fun debugGpsIsHeldAtTheMapPositionAndCleared() {
        val screen = start(Intent(Intent.ACTION_MAIN).putExtra("navi_camera_lat", 60.0).putExtra("navi_camera_lon", 10.0).putExtra("navi_camera_zoom", 12.0))
        screen.click("btn_tools")
        screen.click("tools_debug_gps_hold")
        // The held position is the launch camera's 60, 10, shown with five decimals.
        assertEquals(60.0 to 10.0, NaviMapTestHooks.heldDebugGpsLatLon)
        assertEquals("60.00000, 10.00000", screen.text("tools_debug_gps_held"))
        screen.click("tools_debug_gps_clear")
        assertNull(NaviMapTestHooks.heldDebugGpsLatLon)
        assertNull(screen.node("tools_debug_gps_held"))
    }
    @Test
    fun terrainDemOfThePathDownloadsFromTheServer() {
        val served = Files.createTempDirectory("served").toFile()
        File(served, "dem").mkdirs()
        // The region path europe/andorra is served as dem/europe-andorra.pmtiles.
        File(served, "dem/europe-andorra.pmtiles").writeText("dem tiles")
        val server = StubServer(served).start()
        try {
            val screen = start()
            screen.click("btn_tools")
            screen.type("tools_path", "europe/andorra")
            screen.click("tools_download_dem")
            val done = screen.awaitStatus("DEM completed")
            // The status ends with the path of the stored tile file, and the test reads that file
            // back. Once the download is done, no pause button is left.
            assertEquals("dem tiles", File(done.substringAfter("DEM completed: ")).readText())
            assertNull(screen.node("tools_pmtiles_pause"))
        } finally {
            server.stop()
        }
    }

    @Test
    fun osmUpdateIsCheckedThenAppliedFromTheServer() {
        val pbf = PackRegionAvailability.pbfFile(dataDir, "europe/andorra")
        pbf.parentFile!!.mkdirs()
        pbf.writeText("<osm version=\"0.6\"/>")
        // This modification time is far older than a week, so the check with the reminder on
        // reports the update as due.
        pbf.setLastModified(1_000_000_000_000L)
        val served = Files.createTempDirectory("served").toFile()
        File(served, "europe").mkdirs()
        val fresh = """<osm version="0.6"><node id="1" lat="42.5" lon="1.52"><tag k="name" v="Encamp"/><tag k="place" v="town"/></node></osm>"""
        File(served, "europe/andorra-latest.osm.pbf").writeText(fresh)
        val server = StubServer(served).start()
        try {
            val screen = start()
            screen.click("btn_tools")
            // With the weekly reminder on, a check of an extract older than a week says it is due.
            screen.click("tools_weekly_reminder")
            // Closed and opened again, the panel shows the reminder as it was saved.
            screen.click("tools_close")
            screen.click("btn_tools")
            assertEquals(ToggleableState.On, screen.require("tools_weekly_reminder").config[SemanticsProperties.ToggleableState])
            // The reminder's note is looked up from resources and matched by its exact text.
            val due = context.getString(R.string.ui_weekly_osm_update_check_is_due_opt_in_reminder_nothing_was_d)
            screen.click("tools_check_osm_updates")
            screen.awaitStatus("Map update available")
            assertTrue(screen.shows(due))
            screen.click("tools_apply_osm_update")
            screen.awaitStatus("Map data updated")
            assertEquals(fresh, pbf.readText())
            // After the update is applied, a new check finds nothing newer, and the due note is
            // gone.
            screen.click("tools_check_osm_updates")
            screen.awaitStatus("Map data is up to date")
            assertFalse(screen.shows(due))
        } finally {
            server.stop()
        }
    }

    @Test
    fun diagnosticLoggingWritesASessionLogAndSaveKeepsThePlanetUrl() {
        val screen = start()
        screen.click("btn_tools")
        screen.click("tools_diagnostic_logging")
        try {
            assertTrue(LocationDiagnostics.isEnabled())
            assertTrue(MapHudPrefs.loadLocationDiagnostics(context))
            // The writer thread opens the session file.
            awaitUntil { LocationDiagnostics.newestSession(context)?.isFile == true }
            assertTrue(LocationDiagnostics.newestSession(context)!!.isFile)
        } finally {
            // Logging is switched off even if an assertion fails, so it does not stay on for later
            // tests.
            screen.click("tools_diagnostic_logging")
        }
        assertFalse(LocationDiagnostics.isEnabled())
        screen.type("tools_planet_url", "file:///sdcard/planet.pmtiles")
        screen.click("tools_save")
        assertEquals("file:///sdcard/planet.pmtiles", MapHudPrefs.loadPlanetPmtilesUrl(context))
        assertEquals("Settings saved", screen.text("map_status"))
    }
    @Test
    fun stagedMapsAreRestored() {
        // A tile file left in staging must be moved out by the restore, so it no longer exists
        // once the status shows OK.
        val staged = File(dataDir, "staging/europe_norway_ostlandet.pmtiles")
        staged.parentFile!!.mkdirs()
        staged.writeText("tiles")
        val screen = start()
        screen.click("btn_tools")
        screen.click("tools_restore_staged")
        screen.awaitStatus("OK:")
        assertFalse(staged.exists())
    }
}
