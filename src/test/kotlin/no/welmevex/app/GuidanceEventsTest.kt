package no.welmevex.app

import android.Manifest
import android.content.pm.PackageManager
import android.content.res.Configuration
import java.io.File
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.nio.file.Files
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer
import uniffi.navi.ClusterSinkKindFfi

/**
 * What guidance tells along a planned route on the Nordby map, given a hamlet at Ringveien's east
 * corner, English names on the roads, a stop sign, a school, a camp site and a fuel station on the
 * road to Sørli: vias and arrival, the simulated drive's end, hazards and POIs ahead, street names
 * in the UI's language, the cluster's feed, the altitude, dead reckoning, and the location loop's
 * start and diagnostics.
 */
@RunWith(RobolectricTestRunner::class)
class GuidanceEventsTest {
    private val map = NORDBY_MAP
        .replace("""<tag k="name" v="Ringveien"/>""", """<tag k="name" v="Ringveien"/><tag k="name:en" v="Ring Road"/>""")
        .replace("""<tag k="highway" v="tertiary"/>""", """<tag k="highway" v="tertiary"/><tag k="name" v="Bakkeveien"/><tag k="name:en" v="Hill Road"/>""")
        .replace(
            "</osm>",
            """<node id="20" lat="60.0000" lon="10.0200"><tag k="name" v="Østby"/><tag k="place" v="hamlet"/></node>
            <node id="21" lat="60.0100" lon="10.0300"><tag k="traffic_sign" v="stop"/></node>
            <node id="22" lat="60.0101" lon="10.0350"><tag k="amenity" v="school"/></node>
            <node id="23" lat="60.0103" lon="10.0250"><tag k="tourism" v="camp_site"/><tag k="name" v="Bjørkely camping"/></node>
            <node id="24" lat="60.0098" lon="10.0380"><tag k="amenity" v="fuel"/><tag k="name" v="Bakken bensin"/></node>
            </osm>""",
        )

    private fun plannedScreen(via: String? = null): ScreenDriver {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val screen = startOnNordbyMap(map = map)
        screen.chooseSearched("to", "Sørli")
        screen.chooseSearched("from", "Nordby")
        via?.let { screen.chooseSearched("via", it) }
        screen.click("plan_route")
        screen.awaitTag("drive_hud")
        return screen
    }

    @Test
    fun viaReachedThenArrivedAndARerouteLeavesThePassedViaOut() {
        val screen = plannedScreen(via = "Østby")
        assertEquals("Distance: 3.3 km", screen.text("route_distance"))
        screen.fix(60.0, 10.01)
        screen.fix(60.0, 10.0199)
        assertEquals("Via point reached", screen.text("map_status"))
        // Off the road north of Østby: the new route goes on to Sørli, not back through Østby.
        for (i in 0..2) screen.fix(60.003 + i * 0.0002, 10.0236, bearing = 0f)
        awaitUntil { screen.text("route_distance") != "Distance: 3.3 km" }
        assertEquals("Distance: 1.8 km", screen.text("route_distance"))
        screen.fix(60.01, 10.0399)
        assertEquals("You have arrived", screen.text("map_status"))
    }

    @Test
    fun theSimulatedDriveEndsWithItsStatus() {
        val screen = plannedScreen()
        NaviMapTestHooks.simulationTimeScale = 1000.0
        try {
            NaviMapTestHooks.requestStartRouteSimulation = true
            awaitUntil { screen.text("map_status") == "Simulation finished" }
            assertEquals("Simulation finished", screen.text("map_status"))
        } finally {
            NaviMapTestHooks.simulationTimeScale = 1.0
        }
    }

    @Test
    fun roadSignAndSchoolAheadAreWarnedOfAndStreetsFollowTheUiLanguage() {
        RuntimeEnvironment.setQualifiers("nb")
        val screen = plannedScreen()
        screen.fix(60.001, 10.0, bearing = 0f)
        assertTrue(screen.text("hud_next_maneuver"), screen.text("hud_next_maneuver").endsWith(": Bakkeveien"))
        screen.controller.configurationChange(Configuration(screen.activity.resources.configuration).apply { setLocale(Locale.ENGLISH) })
        // The names are looked up off the main thread; the next fixes show them.
        awaitUntil(turn = { screen.fix(60.0098, 10.022) }) { screen.text("hud_next_maneuver").endsWith("Hill Road") }
        assertTrue(screen.text("hud_next_maneuver"), screen.text("hud_next_maneuver").endsWith(": Hill Road"))
        screen.awaitShown("hud_sign_warning", "Sign stop 445 m")
        // Past the sign, the school is the next plate (a new one is confirmed by a second sighting).
        screen.fix(60.0100, 10.031)
        screen.fix(60.0100, 10.0312)
        screen.awaitShown("hud_sign_warning", "Children 211 m")
    }

    @Test
    fun thePoiChipShowsWhatLiesAheadUntilDismissed() {
        val screen = plannedScreen()
        screen.fix(60.01, 10.013)
        screen.awaitShown("poi_chip", "Camp site: Bjørkely camping 668 m")
        screen.click("poi_chip_dismiss")
        screen.fix(60.01, 10.014)
        screen.awaitShown("poi_chip", "Fuel: Bakken bensin 1.3 km")
    }

    @Test
    fun theClusterGetsTheTripEta() {
        val app = RuntimeEnvironment.getApplication()
        startFresh(ClusterPluginRuntime, "initStarted")
        DatagramSocket(0, InetAddress.getByName("127.0.0.1")).use { udp ->
            udp.soTimeout = 10_000
            val screen = plannedScreen()
            awaitTrue("the cluster plugin") { ClusterPluginRuntime.ui.value.initialized }
            ClusterPluginRuntime.setEndpoints(app, "127.0.0.1", udp.localPort, "127.0.0.1", 55556)
            ClusterPluginRuntime.setSinkKind(app, ClusterSinkKindFfi.JSON_UDP)
            awaitTrue("enabled") { ClusterPluginRuntime.setEnabled(app, true).startsWith("OK") }
            screen.fix(60.001, 10.0, bearing = 0f)
            val packet = DatagramPacket(ByteArray(65_536), 65_536)
            var sent = JSONObject()
            // The first datagrams may carry the snapshot an earlier screen published.
            awaitUntil(turn = {
                udp.receive(packet)
                sent = JSONObject(String(packet.data, 0, packet.length))
            }) { sent.optDouble("lat") == 60.001 }
            assertTrue(sent.toString(), Regex("""\d\d:\d\d""").matches(sent.getString("tripEta")))
            assertTrue(sent.toString(), sent.getDouble("tripRemainingDurationS") > 0.0)
            ClusterPluginRuntime.setEnabled(app, false)
        }
    }

    @Test
    fun theHudShowsTheAltitudeFromTheDemAndGoesOnEstimatedWithoutFixes() {
        val served = Files.createTempDirectory("served").toFile()
        // Heights in the stand-in's plain DEM format, 1 km cells around Nordby, rows from the north.
        File(served, "dem").mkdirs()
        File(served, "dem/europe-norway.pmtiles").writeText(
            "ncols 5\nnrows 3\nxllcorner 9.995\nyllcorner 59.995\ncellsize 0.01\nNODATA_value -9999\n" +
                "130 131 132 133 134\n120 121 122 123 124\n110 111 112 113 114\n",
        )
        val server = StubServer(served).start()
        try {
            val screen = plannedScreen()
            screen.click("btn_tools")
            screen.type("tools_path", "europe/norway")
            screen.click("tools_download_dem")
            awaitUntil { screen.text("map_status").startsWith("DEM completed") }
            screen.fix(60.01, 10.013)
            screen.awaitShown("hud_altitude", "Alt. 121 m")
            // No fix for over two seconds: dead reckoning goes on east at the last speed.
            val lastFix = screen.text("hud_next_maneuver")
            awaitUntil { screen.text("hud_next_maneuver") != lastFix }
            assertEquals("Estimated position (IMU)", screen.text("hud_estimated"))
            assertNotEquals(lastFix, screen.text("hud_next_maneuver"))
        } finally {
            server.stop()
        }
    }

    @Test
    fun afterTheFirstRunGrantFixesReachTheDiagnosticsOverlayAndLog() {
        val app = RuntimeEnvironment.getApplication()
        // Diagnostic logging was switched on in an earlier run.
        MapHudPrefs.saveLocationDiagnostics(app, true)
        val screen = startOnNordbyMap(map = map)
        val request = shadowOf(screen.activity).lastRequestedPermission
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        screen.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        screen.idle()
        screen.click("btn_tools")
        screen.click("tools_location_diag_overlay")
        screen.fix(60.0, 10.01)
        // The overlay reads the diagnostics every half second.
        awaitUntil { screen.text("location_diag_overlay").startsWith("acc 5 m") }
        assertTrue(screen.text("location_diag_overlay"), screen.text("location_diag_overlay").startsWith("acc 5 m  sat --/--  src gps"))
        LocationDiagnostics.flushForTest()
        val kinds = LocationDiagnostics.currentSessionFile()!!.readLines().map { Regex("\"kind\":\"(\\w+)\"").find(it)?.groupValues?.get(1) }
        assertTrue(kinds.toString(), kinds.containsAll(listOf("fix", "nav")))
        LocationDiagnostics.setEnabled(app, false)
    }

    @Test
    fun afterTheSimulatedDriveDeadReckoningGoesOnFromWhereItEnded() {
        val screen = plannedScreen()
        // A real fix at Nordby, then the simulator drives to Sørli and ends; no fix comes after it.
        screen.fix(60.0, 10.001)
        NaviMapTestHooks.simulationTimeScale = 1000.0
        try {
            NaviMapTestHooks.requestStartRouteSimulation = true
            screen.awaitShown("map_status", "Simulation finished")
            screen.awaitTag("hud_estimated")
            assertEquals("ETA 0 min", screen.text("hud_eta"))
        } finally {
            NaviMapTestHooks.simulationTimeScale = 1.0
        }
    }
}
