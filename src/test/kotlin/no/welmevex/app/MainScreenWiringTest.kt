/*
 * Starts MainActivity with the launcher intent and checks how extras, the MapLibre view and the
 * planner are wired together. Camera extras move the camera, and a completed offline tile job
 * becomes the map's style. A searched destination leads to a route that can be planned and
 * deleted, and a start off the roads raises the snap dialog. The debug-only search extra is
 * dropped in a non-debug build.
 */
package no.welmevex.app

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.semantics.SemanticsActions
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.maplibre.android.camera.CameraPosition
import org.maplibre.android.maps.MapView
import org.maplibre.android.maps.Style
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import uniffi.navi.comapsSessionOpen
import uniffi.navi.pmtilesQueueRegion
import uniffi.navi.pmtilesRunJob

/** The map screen's wiring, through MainActivity started with its launcher intent and extras. */
@RunWith(RobolectricTestRunner::class)
class MainScreenWiringTest {
    private fun launcher() = Intent(Intent.ACTION_MAIN)

    private fun writeMap(): File = writeNordbyMap()

    /**
     * Walks the view tree depth first and returns the first MapView it meets, or null when none is
     * found.
     */
    private fun mapView(view: View): MapView? =
        view as? MapView
            ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { mapView(g.getChildAt(it)) } }

    @Test
    fun cameraExtrasMoveTheMapCamera() {
        val screen =
            ScreenDriver(
                launcher()
                    .putExtra("navi_camera_lat", 59.91)
                    .putExtra("navi_camera_lon", 10.75)
                    .putExtra("navi_camera_zoom", 13.0),
            )
        var camera: CameraPosition? = null
        // getMapAsync runs its callback later, so the screen must idle before the captured camera
        // is read.
        mapView(screen.activity.window.decorView)!!.getMapAsync { camera = it.cameraPosition }
        screen.idle()
        assertEquals(59.91, camera!!.target.latitude, 1e-9)
        assertEquals(10.75, camera!!.target.longitude, 1e-9)
        assertEquals(13.0, camera!!.zoom, 1e-9)
    }

    @Test
    fun theMapShowsTheOfflineBasemapOnceItIsReady() {
        val dataDir = NaviAppData.resolve(RuntimeEnvironment.getApplication()).absolutePath
        // The tile job is queued and run to completion before the activity starts, so the screen
        // finds a finished archive on launch.
        val job = pmtilesQueueRegion(dataDir, "europe/norway", null)
        archive(job.localPath, 1, -85.0, -180.0, 85.0, 180.0)
        assertEquals("completed", pmtilesRunJob(dataDir, job.id).status)
        val screen = ScreenDriver(launcher())
        var style: Style? = null
        // The style loads asynchronously and each callback only reports the style at that moment,
        // so the request is repeated inside the wait.
        awaitUntil {
            mapView(screen.activity.window.decorView)!!.getMapAsync { style = it.style }
            style != null
        }
        assertTrue(style!!.uri, style!!.uri.startsWith("file://") && style!!.uri.endsWith("style.json"))
        // The mounted source key begins with the style URI followed by a space, which ties it to
        // the style shown.
        assertTrue(BasemapStyleApplyQueue.mountedSourceKey!!.startsWith(style!!.uri + " "))
        // Equal begun and completed counts mean that no style apply is left half done.
        assertEquals(NaviMapTestHooks.styleApplyBegun, NaviMapTestHooks.styleApplyCompleted)
    }

    @Test
    fun aSearchedPlaceChosenFromTheHitsBecomesToAndPlanShowsTheRoute() {
        val screen = startOnNordbyMap()
        screen.chooseSearched("to", "Sørli")
        assertTrue(screen.text("planner_to"), screen.text("planner_to").contains("Sørli"))
        // Choosing a hit closes the hit list.
        assertNull(screen.node("search_hits"))
        screen.chooseSearched("from", "Nordby")
        screen.click("plan_route")
        screen.awaitTag("route_distance")
        assertEquals("Distance: 3.3 km", screen.text("route_distance"))
        assertTrue(NaviMapTestHooks.lastRoutePolyline.isNotBlank())
        // Delete route asks first, then takes the route off the map.
        screen.click("btn_delete_route")
        screen.click("btn_delete_route_confirm")
        assertNull(screen.node("route_distance"))
        // The polyline drawn on the map is cleared along with the route.
        assertTrue(NaviMapTestHooks.lastRoutePolyline.isBlank())
    }

    @Test
    fun aRouteFromOffTheRoadsOpensTheSnapDialog() {
        val screen = startOnNordbyMap()
        screen.chooseSearched("to", "Nordby")
        // Skogbu is the start that lies off the roads on the Nordby map, which is what opens the
        // snap dialog.
        screen.chooseSearched("from", "Skogbu")
        screen.click("plan_route")
        screen.awaitTag("btn_route_to_nearest_road")
        // Cancel closes the dialog and leaves the route unplanned.
        screen.click("btn_not_on_road_dismiss")
        assertNull(screen.node("btn_route_to_nearest_road"))
        assertNull(screen.node("route_distance"))
    }

    @Test
    fun debugOnlySearchExtraIsIgnoredInANonDebugBuild() {
        // The hook is cleared first, so only this start could set the query.
        NaviMapTestHooks.setPendingSearchUiQuery(null)
        ScreenDriver(launcher().putExtra("navi_search_ui_q", "Oslo").putExtra("navi_search_ui_submit", true))
        assertNull(NaviMapTestHooks.pendingSearchUiQuery)
    }
}
