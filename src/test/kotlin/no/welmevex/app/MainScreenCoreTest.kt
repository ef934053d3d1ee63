/*
 * Drives the map screen through MainActivity and checks what the user sees. A route planned again
 * with tunnels avoided comes out longer. A region's map written before the start makes its places
 * searchable. A torn place index with a leftover write-ahead log is set aside and rebuilt. A
 * debug-only intent extra fills and submits the search, a refused location permission raises the
 * GPS warning, and a route between places with no map data asks for the region. Each test starts
 * its own screen and then waits for the tagged nodes or status lines that its background work
 * produces.
 */
package no.welmevex.app

import android.Manifest
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.provider.Settings
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import uniffi.navi.PlaceHit

/** The map screen's core: route options, the start's reading of the packs, the debug search extra, the GPS warning. */
@RunWith(RobolectricTestRunner::class)
class MainScreenCoreTest {
    /**
     * Plans the same pair of places twice, first through the tunnel and then with the avoid toggle
     * on. The second distance must therefore differ from the first and equal the road round the
     * square.
     */
    @Test
    fun avoidTunnelsPlansAroundTheTunnel() {
        // A tunnel straight from Nordby to Sørli, shorter than the road round the square.
        val tunnel = """<way id="102"><nd ref="1"/><nd ref="5"/><tag k="highway" v="tertiary"/><tag k="tunnel" v="yes"/></way>"""
        // The tunnel way is spliced in just before the closing osm tag, so it links nodes 1 and 5
        // of the Nordby map that the other ways already use.
        val screen = startOnNordbyMap(map = NORDBY_MAP.replace("</osm>", "$tunnel\n</osm>"))
        screen.chooseSearched("to", "Sørli")
        screen.chooseSearched("from", "Nordby")
        screen.click("plan_route")
        // Waiting for the distance tag before reading it keeps the first text from being taken
        // before planning has finished.
        screen.awaitTag("route_distance")
        val through = screen.text("route_distance")
        screen.click("avoid_tunnels")
        screen.click("plan_route")
        // Planning runs in the background, so the test waits for the text to change instead of
        // reading it straight after the click.
        awaitUntil { screen.text("route_distance") != through }
        assertNotEquals(through, screen.text("route_distance"))
        // 3.3 km is the road round the square, the same figure the tunnel-free map gives in the
        // wiring and off-trail tests.
        assertEquals("Distance: 3.3 km", screen.text("route_distance"))
        // On foot tunnels are avoided anyway, so the toggle goes.
        screen.click("btn_profile")
        screen.click("profile_hiking")
        // The label confirms that the profile changed before the toggle's absence is checked.
        assertEquals("Hiking", screen.text("profile_current"))
        assertTrue(screen.node("avoid_tunnels") == null)
    }

    /**
     * A region whose map is on disk before the start must be picked up without any user action.
     * Its place index is marked ready, the installed-maps snapshot names the region, and search
     * finds Sørli.
     */
    @Test
    fun anInstalledRegionIsReadAtTheStartAndItsPlacesBecomeSearchable() {
        // The map is written before the activity starts, so only the start's reading of the packs
        // can index it.
        writeNordbyMap()
        val screen = ScreenDriver()
        val dataDir = NaviAppData.resolve(screen.activity)
        // Indexing runs in the background, so the snapshot file is read only after the index
        // reports ready.
        awaitUntil { PlaceIndexReady.isReady(dataDir, "europe/norway") }
        assertTrue(File(dataDir, "installed-maps-snapshot.txt").readText().contains("europe/norway"))
        screen.chooseSearched("to", "Sørli")
    }

    /**
     * A database file holding plain text, a leftover -wal file and a ready marker together make
     * the start find a broken index that it was told is fine.
     */
    @Test
    fun aTornPlaceIndexWithALeftOverWalIsSetAsideAtTheStartAndRebuilt() {
        writeNordbyMap()
        val dataDir = NaviAppData.resolve(RuntimeEnvironment.getApplication())
        File(dataDir, PlaceIndexStorage.DB_NAME).writeText("torn")
        File(dataDir, PlaceIndexStorage.DB_NAME + "-wal").writeText("left over")
        // With the region already marked ready, a rebuild can only come from the start noticing
        // the bad file, not from a missing marker.
        PlaceIndexReady.markReady(dataDir, "europe/norway")
        val screen = ScreenDriver()
        // map_status changes as the work goes on, so every text seen is collected; a single read
        // at the end could miss the rebuild line.
        val shown = mutableSetOf<String>()
        // The notice gives way to the rebuild's own lines, which end with the region ready.
        val rebuilt = listOf("Rebuilding search for norway", "Region ready: Norway")
        awaitUntil {
            screen.node("map_status")?.let { shown += screen.text("map_status") }
            // Either rebuild line counts, since the later one may replace the earlier before a
            // check sees it.
            PlaceIndexReady.isReady(dataDir, "europe/norway") && rebuilt.any { it in shown }
        }
        assertTrue(shown.toString(), rebuilt.any { it in shown })
        // Only one file name contains quarantine, so the WAL is not kept as a quarantine file of
        // its own. Cut at its last dash, that name reads place_index.db.quarantine.
        assertEquals(listOf("place_index.db.quarantine"), dataDir.list()!!.filter { "quarantine" in it }.map { it.substringBeforeLast('-') })
        // The rebuilt index answers search, so the region stays searchable after the torn file is
        // set aside.
        screen.chooseSearched("to", "Sørli")
    }

    @Test
    fun searchUiExtraFillsAndSubmitsTheSearchInADebugBuild() {
        val app = RuntimeEnvironment.getApplication()
        // The debuggable flag is set on the application info before the activity starts, because
        // the wiring tests show the extra is dropped without it.
        app.applicationInfo.flags = app.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        try {
            val screen = startOnNordbyMap(Intent(Intent.ACTION_MAIN).putExtra("navi_search_ui_q", "Sørli").putExtra("navi_search_ui_submit", true))
            // The hit list appearing shows that the query was submitted, not only typed.
            screen.awaitTag("search_hit_0")
            assertEquals("Sørli", screen.text("search_field"))
            assertTrue(screen.text("search_hit_0").startsWith("Sørli"))
        } finally {
            // The flag and the pending query are process-wide and would leak into later tests, so
            // both are reset even when an assertion fails.
            app.applicationInfo.flags = app.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE.inv()
            NaviMapTestHooks.setPendingSearchUiQuery(null)
        }
    }

    @Test
    fun aRefusedLocationPermissionShowsTheGpsWarning() {
        val screen = ScreenDriver()
        // The screen asks for fine location on its start, and the test answers that request
        // itself.
        val request = shadowOf(screen.activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), request.requestedPermissions.toList())
        // The denial is handed straight to the activity with the request's own code and
        // permissions, as the framework would deliver it.
        screen.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        // Idling lets the screen react to the denial before the warning is looked up.
        screen.idle()
        screen.require("gps_warning")
        // "Enable" leads to the app's settings, where location can be allowed.
        screen.click("btn_gps_warning_enable")
        // The next activity started is the app's details settings page, and the warning closes
        // once that page is opened.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(screen.activity).nextStartedActivity.action)
        assertNull(screen.node("gps_warning"))
    }

    @Test
    fun aRouteWithoutMapDataAsksForTheRegion() {
        // No map is written here, so the planner has no road data for the two places.
        val screen = ScreenDriver()
        screen.click("search_target_to")
        // The places are handed in as ready-made hits through the test hook, each right after its
        // target is chosen, instead of being searched.
        NaviMapTestHooks.pendingApplyHit = PlaceHit(1L, "Sørli", "hamlet", 60.01, 10.04, "", "", "")
        screen.idle()
        screen.click("search_target_from")
        NaviMapTestHooks.pendingApplyHit = PlaceHit(2L, "Nordby", "village", 60.0, 10.0, "", "", "")
        screen.idle()
        screen.click("plan_route")
        screen.awaitTag("map_data_needed")
        // The message must name Sørli, the destination that has no data.
        assertTrue(screen.text("map_data_needed"), screen.text("map_data_needed").contains("Sørli"))
        // Its Tools button opens the panel where regions are downloaded.
        screen.click("btn_map_data_tools")
        assertNull(screen.node("map_data_needed"))
        // The Tools button switching to its hide label shows that the tools panel is now open.
        assertTrue(screen.text("btn_tools"), screen.text("btn_tools") == RuntimeEnvironment.getApplication().getString(R.string.action_hide_tools))
    }
}
