package no.welmevex.app

import android.Manifest
import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer

/** DATEX roadworks (U32): the drive settings' DATEX host's situations near the planned route reach the HUD. */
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
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
            val screen = startOnNordbyMap()
            screen.chooseSearched("to", "Sørli")
            screen.chooseSearched("from", "Nordby")
            screen.click("plan_route")
            screen.awaitTag("drive_hud")
            repeat(20) { if (screen.node("hud_roadworks") == null) screen.idle() }
            assertEquals("Roadworks along the route: 2", screen.text("hud_roadworks"))
        } finally {
            server.stop()
        }
    }
}
