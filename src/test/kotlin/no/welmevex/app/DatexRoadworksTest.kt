package no.welmevex.app

import android.Manifest
import android.content.Intent
import android.os.Looper
import java.io.File
import java.nio.file.Files
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer

/** DATEX roadworks: the drive settings' DATEX host's situations near the planned route reach the HUD and the map. */
@RunWith(RobolectricTestRunner::class)
class DatexRoadworksTest {
    @Test
    fun thePlannedRouteShowsTheRoadworksNearItFromTheDatexHost() {
        val served = Files.createTempDirectory("served").toFile()
        // Two situations on the road to Sørli, one 2 km north of it.
        File(served, "datex").mkdirs()
        File(served, "datex/situations.json").writeText(
            """[{"id":"s1","lat":60.0101,"lon":10.03,"impact":"block","road_number":"Fv 1"},
               {"id":"s2","lat":60.0099,"lon":10.035,"kind":"roadworks"},
               {"id":"s3","lat":60.03,"lon":10.03,"impact":"block"}]""",
        )
        val server = StubServer(served).start()
        try {
            val app = RuntimeEnvironment.getApplication()
            MapHudPrefs.saveDatexHost(app, "127.0.0.1")
            MapHudPrefs.saveDatexPort(app, server.port)
            // A basemap over Nordby, so that the map gets a style to draw on.
            val job = uniffi.navi.pmtilesQueueRegion(NaviAppData.resolve(app).absolutePath, "europe/norway", null)
            archive(job.localPath, 1, 59.9, 9.9, 60.1, 10.1)
            uniffi.navi.pmtilesRunJob(NaviAppData.resolve(app).absolutePath, job.id)
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
            val screen = startOnNordbyMap()
            screen.chooseSearched("to", "Sørli")
            screen.chooseSearched("from", "Nordby")
            screen.click("plan_route")
            screen.awaitTag("drive_hud")
            awaitUntil { screen.node("hud_roadworks") != null }
            assertEquals("Roadworks along the route: 2", screen.text("hud_roadworks"))
            // The map's style resolves off the main looper.
            fun awaitMapLabels(count: Int) = awaitUntil { NaviMapTestHooks.lastDatexDrapeMarkCount == count }
            awaitMapLabels(2)
            assertEquals(2, NaviMapTestHooks.lastDatexDrapeMarkCount)
            // One of them is cleared: navi_datex_refresh asks the host again, and the HUD and the map follow.
            File(served, "datex/situations.json").writeText("""[{"id":"s1","lat":60.0101,"lon":10.03,"impact":"block"}]""")
            // A refresh within a minute of the last answer gets that answer again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(DatexSessionRefresh.MIN_INTERVAL_MS / 1000))
            screen.controller.newIntent(Intent().putExtra("navi_datex_refresh", true))
            awaitMapLabels(1)
            assertEquals("Roadworks along the route: 1", screen.text("hud_roadworks"))
            assertEquals(1, NaviMapTestHooks.lastDatexDrapeMarkCount)
        } finally {
            // The screen's map would go on applying styles into the next test's.
            ScreenDriver.closeOpenScreens()
            server.stop()
        }
    }

    @Test
    fun planningTheSameRouteAgainAsksTheDatexHostTheSettingsNowName() {
        val served = Files.createTempDirectory("served").toFile()
        File(served, "datex").mkdirs()
        File(served, "datex/situations.json").writeText("""[{"id":"s1","lat":60.0101,"lon":10.03,"impact":"block"}]""")
        // A port of its own: the shared refresh keeps the last answer for the same host and port.
        val server = StubServer(served, 0).start()
        try {
            val app = RuntimeEnvironment.getApplication()
            // At the first plan no DATEX host answers on the saved port.
            MapHudPrefs.saveDatexHost(app, "127.0.0.1")
            MapHudPrefs.saveDatexPort(app, 1)
            val screen = startOnNordbyMap()
            screen.chooseSearched("to", "Sørli")
            screen.chooseSearched("from", "Nordby")
            screen.click("plan_route")
            screen.awaitTag("drive_hud")
            MapHudPrefs.saveDatexPort(app, server.port)
            screen.click("plan_route")
            screen.awaitTag("hud_roadworks")
            assertEquals("Roadworks along the route: 1", screen.text("hud_roadworks"))
        } finally {
            ScreenDriver.closeOpenScreens()
            server.stop()
        }
    }
}
