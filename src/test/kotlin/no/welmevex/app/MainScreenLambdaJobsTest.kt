/*
 * Checks two map-screen controls end to end. Recalculate in the off-trail dialog plans again from
 * the latest GPS fix. A rotation mode picked in the map settings reaches both the map and the
 * saved preferences.
 */
package no.welmevex.app

import android.Manifest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import uniffi.navi.TravelProfile

/** The map screen's controls that run through the first commit's lambda classes brought into the build. */
@RunWith(RobolectricTestRunner::class)
class MainScreenLambdaJobsTest {
    @Test
    fun recalculateInTheOffTrailDialogPlansAgainFromThePosition() {
        // Location is granted before the screen starts, so the start does not stop at a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val screen = startOnNordbyMap()
        screen.chooseSearched("to", "Sørli")
        screen.chooseSearched("from", "Nordby")
        screen.click("plan_route")
        screen.awaitTag("drive_hud")
        // Hiking is requested before the fixes arrive, so the off-trail check runs under the
        // hiking profile.
        NaviMapTestHooks.requestTravelProfile = TravelProfile.HIKING
        screen.fix(60.001, 10.0, bearing = 0f)
        // Three fixes at 9.9964 east lie 0.0036° of longitude west of the road, about 200 m at 60°
        // north (0.0036 × 111 km × cos 60°). They step north by 0.0002° each, which raises the
        // off-trail dialog.
        for (i in 0..2) screen.fix(60.002 + i * 0.0002, 9.9964, bearing = 0f)
        val planned = screen.text("route_distance")
        assertEquals("Distance: 3.3 km", planned)
        screen.awaitTag("off_trail_recalculate")
        screen.click("off_trail_recalculate")
        // Replanning is asynchronous, so the test waits for the distance to change before checking
        // it.
        awaitUntil { screen.text("route_distance") != planned }
        // The keep-route choice is gone, so Recalculate also closed the dialog.
        assertNull(screen.node("off_trail_keep_route"))
        // Planned again from the last fix, 200 m west of the road: 3.1 km instead of 3.3 km.
        assertEquals("Distance: 3.1 km", screen.text("route_distance"))
    }

    @Test
    fun aRotationModeChosenInTheMapSettingsBecomesTheMapsMode() {
        val screen = ScreenDriver()
        screen.click("btn_map_settings")
        screen.click("rotation_compass")
        screen.idle()
        assertEquals(MapRotationMode.Compass, NaviMapTestHooks.lastRotationMode)
        // The mode is checked in the map hook and in the stored preferences, so the choice also
        // outlasts the screen.
        assertEquals(MapRotationMode.Compass, MapHudPrefs.loadRotationMode(screen.activity))
    }
}
