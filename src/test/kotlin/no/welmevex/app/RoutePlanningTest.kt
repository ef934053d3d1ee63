package no.welmevex.app

import android.content.Context
import android.net.Uri
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/**
 * Route planning through the app's own planner choice (planRouteResult), the not-on-road snap
 * flow, the plan gate and the GPX import, over stubs/navi's router on a small OSM XML map.
 */
@RunWith(RobolectricTestRunner::class)
class RoutePlanningTest {
    @get:Rule val tmp = TemporaryFolder()

    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Test
    fun gpxTrackIsImportedIntoARouteLine() {
        val gpx = File(tmp.root, "tur.gpx").apply {
            writeText(
                "<?xml version='1.0'?><gpx version='1.1' creator='test'><trk><name>Tur</name><trkseg>" +
                    "<trkpt lat='59.900' lon='10.700'/><trkpt lat='59.900' lon='10.710'/><trkpt lat='59.910' lon='10.710'/>" +
                    "</trkseg></trk></gpx>",
            )
        }
        GpxImport.importUri(context, Uri.fromFile(gpx))
        val deadline = System.currentTimeMillis() + 10_000
        while (GpxImport.ui.loading && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
        val doc = GpxImport.ui.doc!!
        val line = doc.lines.single()
        assertEquals(3, line.pointCount)
        assertEquals(1670.0, line.lengthM, 50.0)
    }
}
