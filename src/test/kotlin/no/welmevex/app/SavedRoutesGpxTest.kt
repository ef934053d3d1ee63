/*
 * Two screen tests that run the real MainActivity through ScreenDriver. The first plans a route
 * from Nordby to Sørli on the Nordby test map and saves it under a typed name. It then exports the
 * route, answers the document picker with a temporary file and reads the GPX written there. The
 * second starts the activity with an ACTION_VIEW intent on a GPX file and reads the card the
 * import shows. GpxImport keeps its result at process level, so that test removes it and idles the
 * looper before it ends.
 */
package no.welmevex.app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The saved routes panel and its GPX export, and a GPX file opened from another app, on the real screen. */
@RunWith(RobolectricTestRunner::class)
class SavedRoutesGpxTest {
    @get:Rule val tmp = TemporaryFolder()

    @Test
    fun aPlannedRouteIsSavedListedAndExportedAsGpxWithItsPoints() {
        val screen = startOnNordbyMap()
        screen.chooseSearched("to", "Sørli")
        screen.chooseSearched("from", "Nordby")
        screen.click("plan_route")
        screen.awaitTag("route_distance")
        screen.click("btn_saved_routes")
        screen.type("saved_route_name", "Til Sørli")
        screen.click("btn_save_route")
        // The saved row's label is the typed name followed by the route length in km.
        assertEquals("Til Sørli (3.3 km)", screen.text("saved_route_0"))

        screen.click("btn_export_route_0")
        val shadow = shadowOf(screen.activity)
        var picker: Intent? = null
        // The screen's location permission request, started with it, may come first.
        awaitUntil {
            // Started activities are taken one by one until one is the document picker; others,
            // such as the permission request, are skipped.
            picker = shadow.nextStartedActivityForResult?.intent?.takeIf { it.action == Intent.ACTION_CREATE_DOCUMENT }
            picker != null
        }
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker!!.action)
        // The suggested file name joins the start's and destination's names with a hyphen.
        assertEquals("Nordby-Sørli.gpx", picker!!.getStringExtra(Intent.EXTRA_TITLE))
        val file = tmp.newFile("route.gpx")
        // Returning the file's URI as the picker's result makes the app write the GPX into that
        // file.
        shadow.receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        screen.idle()
        val gpx = file.readText()
        // Waypoints are written as rtept entries and the route's line as trkpt entries, each with
        // seven decimals.
        assertTrue(gpx, gpx.contains("<rtept lat=\"60.0000000\" lon=\"10.0000000\"/>"))
        assertTrue(gpx, gpx.contains("<rtept lat=\"60.0100000\" lon=\"10.0400000\"/>"))
        assertTrue(gpx, gpx.contains("<trkpt lat=\"60.0100000\" lon=\"10.0200000\"/>"))
    }

    @Test
    fun aGpxFileOpenedWithActionViewShowsTheCardWithItsLine() {
        val gpx = File(tmp.root, "tur.gpx").apply {
            writeText(
                "<?xml version='1.0'?><gpx version='1.1' creator='test'><trk><name>Skogtur</name><trkseg>" +
                    "<trkpt lat='60.000' lon='10.000'/><trkpt lat='60.000' lon='10.020'/><trkpt lat='60.010' lon='10.020'/>" +
                    "</trkseg></trk></gpx>",
            )
        }
        val screen = ScreenDriver(Intent(Intent.ACTION_VIEW, Uri.fromFile(gpx)))
        screen.awaitTag("gpx_selected")
        assertEquals("tur.gpx", screen.text("gpx_title"))
        // Two legs of about 1.11 km each at 60° N give the 2.2 km shown.
        assertTrue(screen.text("gpx_selected"), screen.text("gpx_selected").startsWith("Skogtur: 2.2 km, 3 points"))
        // The import lives in the process; the looper turns once more so Compose takes the
        // change in before the next test's activity starts.
        GpxImport.remove()
        screen.idle()
    }
}
