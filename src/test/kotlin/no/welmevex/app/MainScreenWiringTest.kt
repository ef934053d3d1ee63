package no.welmevex.app

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.maplibre.android.camera.CameraPosition
import org.maplibre.android.maps.MapView
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The map screen's wiring, through MainActivity started with its launcher intent and extras. */
@RunWith(RobolectricTestRunner::class)
class MainScreenWiringTest {
    private fun start(intent: Intent): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        idle()
        return activity
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))

    private fun launcher() = Intent(Intent.ACTION_MAIN)

    private fun mapView(view: View): MapView? =
        view as? MapView
            ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { mapView(g.getChildAt(it)) } }

    @Test
    fun cameraExtrasMoveTheMapCamera() {
        val activity =
            start(
                launcher()
                    .putExtra("navi_camera_lat", 59.91)
                    .putExtra("navi_camera_lon", 10.75)
                    .putExtra("navi_camera_zoom", 13.0),
            )
        var camera: CameraPosition? = null
        mapView(activity.window.decorView)!!.getMapAsync { camera = it.cameraPosition }
        idle()
        assertEquals(59.91, camera!!.target.latitude, 1e-9)
        assertEquals(10.75, camera!!.target.longitude, 1e-9)
        assertEquals(13.0, camera!!.zoom, 1e-9)
    }

    @Test
    fun debugOnlySearchExtraIsIgnoredInANonDebugBuild() {
        NaviMapTestHooks.setPendingSearchUiQuery(null)
        start(launcher().putExtra("navi_search_ui_q", "Oslo").putExtra("navi_search_ui_submit", true))
        assertNull(NaviMapTestHooks.pendingSearchUiQuery)
    }
}
