package no.welmevex.app

import android.Manifest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import uniffi.navi.TravelProfile

/**
 * Guidance on the map screen: a route planned from Nordby to Sørli on the Nordby map, then GPS
 * fixes fed through the location service as the screen's location loop receives them.
 */
@RunWith(RobolectricTestRunner::class)
class GuidanceScreenTest {
    private fun plannedScreen(): ScreenDriver {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val screen = startOnNordbyMap()
        screen.chooseSearched("to", "Sørli")
        screen.chooseSearched("from", "Nordby")
        screen.click("plan_route")
        screen.awaitTag("drive_hud")
        return screen
    }

    private fun ScreenDriver.metresToNextManeuver(): Double {
        val text = text("hud_next_maneuver")
        val (value, unit) = Regex("""in ([\d.]+) (k?m)""").find(text)!!.destructured
        return value.toDouble() * if (unit == "km") 1000.0 else 1.0
    }

    @Test
    fun hudShowsTheNextManeuverNearerAsTheFixesAdvance() {
        val screen = plannedScreen()
        // The route runs north from Nordby along Ringveien, then east along it to the road to
        // Sørli 2.2 km from the start.
        screen.fix(60.001, 10.0, bearing = 0f)
        assertEquals(2100.0, screen.metresToNextManeuver(), 0.0)
        fun etaMinutes() = Regex("""ETA (\d+) min""").find(screen.text("hud_eta"))!!.groupValues[1].toInt()
        val eta = etaMinutes()
        screen.fix(60.01, 10.012)
        assertEquals(446.0, screen.metresToNextManeuver(), 3.0)
        assertTrue(etaMinutes() < eta)
    }

    @Test
    fun offRouteFixesRerouteFromThePosition() {
        val screen = plannedScreen()
        assertEquals("Distance: 3.3 km", screen.text("route_distance"))
        screen.fix(60.001, 10.0, bearing = 0f)
        // Three fixes in a row 200 m west of the road: the poller plans again from the last one.
        for (i in 0..2) screen.fix(60.002 + i * 0.0002, 9.9964, bearing = 0f)
        awaitUntil { screen.text("route_distance") != "Distance: 3.3 km" }
        assertEquals("Distance: 3.1 km", screen.text("route_distance"))
    }

    @Test
    fun speedCameraAheadIsWarnedOfOnceOptedIn() {
        val screen = plannedScreen()
        screen.fix(60.001, 10.0, bearing = 0f)
        assertNull(screen.node("hud_camera_warning"))
        MapHudPrefs.saveSpeedCameraOptIn(screen.activity, true)
        screen.fix(60.0011, 10.0, bearing = 0f)
        screen.awaitShown("hud_camera_warning", "Speed camera 50 434 m")
    }

    @Test
    fun offTrailOnFootAsksFirstAndKeepRouteKeepsTheRoute() {
        val screen = plannedScreen()
        // On foot from here (the poller applies the profile on its next tick).
        NaviMapTestHooks.requestTravelProfile = TravelProfile.HIKING
        val planned = NaviMapTestHooks.lastRoutePolyline
        screen.fix(60.001, 10.0, bearing = 0f)
        for (i in 0..2) screen.fix(60.002 + i * 0.0002, 9.9964, bearing = 0f)
        screen.awaitTag("off_trail_keep_route")
        screen.click("off_trail_keep_route")
        assertNull(screen.node("off_trail_recalculate"))
        assertEquals("Kept original route", screen.text("map_status"))
        assertEquals(planned, NaviMapTestHooks.lastRoutePolyline)
    }
}
