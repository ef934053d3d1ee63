package no.welmevex.app

import android.Manifest
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import java.io.File
import java.nio.file.Files
import java.util.concurrent.atomic.AtomicReference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import stubs.server.StubServer
import uniffi.navi.FfiVehicleLimits
import uniffi.navi.PlaceHit
import uniffi.navi.saveVehicleLimits

/**
 * The route planner on the map screen: GPS as a waypoint, a trip injected at launch, a plan without
 * map data, a detour to accept, vehicle limits, and a long trip whose maps then plan on the MWM planner.
 */
@RunWith(RobolectricTestRunner::class)
class RoutePlannerScreenTest {
    private fun ScreenDriver.awaitText(tag: String, part: String) {
        awaitUntil { node(tag)?.let { part in text(tag) } == true }
        assertTrue(text(tag), part in text(tag))
    }

    @Test
    fun aGpsFixIsTheStartAndBecomesANamedDestination() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val screen = startOnNordbyMap()
        assertNull(screen.node("btn_use_gps"))
        val manager = screen.activity.getSystemService(LocationManager::class.java)
        shadowOf(manager).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply {
                latitude = 60.0001
                longitude = 10.0001
                time = System.currentTimeMillis()
                elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            },
        )
        screen.idle()
        // With only To set, the fix is the start.
        screen.chooseSearched("to", "Sørli")
        screen.click("plan_route")
        screen.awaitTag("route_distance")
        assertEquals("Distance: 3.3 km", screen.text("route_distance"))
        // The fix as destination takes the name of the place it stands at.
        assertEquals("Use GPS as destination", screen.text("btn_use_gps"))
        screen.click("btn_use_gps")
        screen.awaitText("planner_to", "To: Nordby")
        screen.click("search_target_via")
        assertEquals("Use GPS as via point", screen.text("btn_use_gps"))
    }

    @Test
    fun anInjectedTripIsSetAndPlannedAndAPlanWithoutMapDataSaysWhichIsNeeded() {
        val app = RuntimeEnvironment.getApplication()
        app.applicationInfo.flags = app.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        try {
            val trip =
                """{"from": {"name": "Nordby", "lat": 60.0, "lon": 10.0}, "to": {"name": "Sørli", "lat": 60.01, "lon": 10.04},
                    "vias": [{"name": "Hjørnet", "lat": 60.01, "lon": 10.02}], "profile": "car"}"""
            val screen = startOnNordbyMap(Intent(Intent.ACTION_MAIN).putExtra(DebugTripHooks.EXTRA_TRIP, trip))
            screen.awaitTag("route_distance")
            assertEquals("Distance: 3.3 km", screen.text("route_distance"))
            assertTrue(screen.text("planner_from"), screen.text("planner_from").contains("Nordby"))
            assertTrue(screen.text("planner_via_0"), screen.text("planner_via_0").contains("Hjørnet"))
        } finally {
            app.applicationInfo.flags = app.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE.inv()
        }
        // No region installed: the status line carries the dialog's message (the server's extract tells the
        // country), not the planner's exception.
        val served = Files.createTempDirectory("served").toFile()
        NaviAppData.resolve(app).resolve("packs/europe").renameTo(File(served, "europe"))
        val server = StubServer(served).start()
        try {
            val screen = ScreenDriver()
            screen.click("search_target_to")
            NaviMapTestHooks.pendingApplyHit = PlaceHit(1L, "Sørli", "hamlet", 60.01, 10.04, "", "", "")
            screen.idle()
            screen.click("search_target_from")
            NaviMapTestHooks.pendingApplyHit = PlaceHit(2L, "Nordby", "village", 60.0, 10.0, "", "", "")
            screen.idle()
            screen.click("plan_route")
            screen.awaitTag("map_data_needed")
            assertEquals("Map data for Norway is needed to reach Sørli. Download it in Tools.", screen.text("map_status"))
        } finally {
            server.stop()
        }
    }

    @Test
    fun aRouteRoundTheFjordIsPlannedOnlyOnceTheLongerRouteIsAccepted() {
        // Vestnes and Østnes 1.0 km apart across a fjord; the road round its head is 7.7 km.
        val map = """<?xml version="1.0" encoding="UTF-8"?>
<osm version="0.6">
  <node id="1" lat="60.0000" lon="10.0000"><tag k="name" v="Vestnes"/><tag k="place" v="village"/></node>
  <node id="2" lat="60.0000" lon="10.0180"><tag k="name" v="Østnes"/><tag k="place" v="village"/></node>
  <node id="3" lat="60.0300" lon="10.0000"/>
  <node id="4" lat="60.0300" lon="10.0180"/>
  <way id="100"><nd ref="1"/><nd ref="3"/><nd ref="4"/><nd ref="2"/><tag k="highway" v="secondary"/></way>
</osm>
"""
        val screen = startOnNordbyMap(map = map)
        screen.chooseSearched("to", "Østnes")
        screen.chooseSearched("from", "Vestnes")
        screen.click("plan_route")
        screen.awaitTag("btn_use_longer_route")
        assertNull(screen.node("route_distance"))
        screen.click("btn_use_longer_route")
        screen.awaitTag("route_distance")
        assertEquals("Distance: 7.7 km", screen.text("route_distance"))
    }

    /**
     * Plans Nordby to Sørli as [profile] ("truck", "motorcycle", ...) with 4.0 m stored as the vehicle's
     * height, where a road straight there under a 3.0 m bridge is shorter than the road round the square.
     */
    private fun planUnderTheLowBridge(profile: String): ScreenDriver {
        val low = """<way id="102"><nd ref="1"/><nd ref="5"/><tag k="highway" v="tertiary"/><tag k="maxheight" v="3.0"/></way>"""
        saveVehicleLimits(NaviAppData.resolve(RuntimeEnvironment.getApplication()).absolutePath, FfiVehicleLimits(null, null, 4.0, null, null, null))
        val screen = startOnNordbyMap(map = NORDBY_MAP.replace("</osm>", "$low\n</osm>"))
        screen.click("btn_profile")
        screen.click("profile_$profile")
        screen.chooseSearched("to", "Sørli")
        screen.chooseSearched("from", "Nordby")
        screen.click("plan_route")
        screen.awaitTag("route_distance")
        return screen
    }

    @Test
    fun aTallTruckAvoidsTheLowRoadAndThePlanSaysLimitsAreApplied() {
        val app = RuntimeEnvironment.getApplication()
        val screen = planUnderTheLowBridge("truck")
        assertEquals("Distance: 3.3 km", screen.text("route_distance"))
        val applied = app.getString(R.string.vehicle_limits_applied_where_available)
        assertTrue(screen.text("map_status"), screen.text("map_status").endsWith(applied))
        screen.click("btn_drive_settings")
        assertEquals(applied, screen.text("profile_limits_note"))
    }

    @Test
    fun aLongTripInstallsTheMapsAlongTheWayForTheMwmPlanner() {
        // Fjellby and Øyvik 5.6 km apart through a tunnel; the road over the ridge runs 1.5 km north of it (8.6 km),
        // the road over the fells 2.5 km north (10.6 km).
        val map = """<?xml version="1.0" encoding="UTF-8"?>
<osm version="0.6">
  <node id="1" lat="60.0000" lon="10.0000"><tag k="name" v="Fjellby"/><tag k="place" v="village"/></node>
  <node id="2" lat="60.0000" lon="10.1000"><tag k="name" v="Øyvik"/><tag k="place" v="village"/></node>
  <node id="3" lat="60.0135" lon="10.0000"/>
  <node id="4" lat="60.0135" lon="10.1000"/>
  <node id="5" lat="60.0000" lon="10.0500"/>
  <node id="6" lat="60.0225" lon="10.0000"/>
  <node id="7" lat="60.0225" lon="10.1000"/>
  <way id="100"><nd ref="1"/><nd ref="5"/><nd ref="2"/><tag k="highway" v="primary"/><tag k="tunnel" v="yes"/></way>
  <way id="101"><nd ref="1"/><nd ref="3"/><nd ref="4"/><nd ref="2"/><tag k="highway" v="primary"/></way>
  <way id="102"><nd ref="1"/><nd ref="6"/><nd ref="7"/><nd ref="2"/><tag k="highway" v="primary"/></way>
</osm>
"""
        val root = Files.createTempDirectory("served").toFile()
        File(root, "mwm/240601/europe_norway").mkdirs()
        File(root, "mwm/240601/europe_norway/Norway_Oslo.mwm").writeText(map)
        File(root, "mwm/240601/World.mwm").writeText(map)
        File(root, "europe").mkdirs()
        File(root, "europe/norway-latest.osm.pbf").writeText(map)
        val server = StubServer(root).start()
        val app = RuntimeEnvironment.getApplication()
        try {
            val screen = startOnNordbyMap(map = map)
            screen.chooseSearched("to", "Øyvik")
            screen.chooseSearched("from", "Fjellby")
            screen.click("long_trip")
            screen.click("plan_route")
            awaitTrue("installed") {
                screen.idle()
                LongTripCoordinator.currentPlan()?.states == mapOf("europe/norway" to LongTripCoordinator.State.Installed)
            }
            screen.awaitTag("route_distance")
            // The installed maps open the MWM planner, which plans the next route.
            fun planOnMwm(what: String) {
                ShadowLog.clear()
                screen.click("plan_route")
                awaitTrue(what) {
                    screen.idle()
                    ShadowLog.getLogsForTag("NaviPlan").any { "planner=mwm" in it.msg } && screen.node("cancel_plan") == null
                }
            }
            planOnMwm("the MWM plan")
            assertEquals("Distance: 5.6 km", screen.text("route_distance"))
            // Avoid tunnels: the MWM planner's detour takes the road over the ridge.
            screen.click("avoid_tunnels")
            planOnMwm("the MWM plan without the tunnel")
            assertEquals("Distance: 8.6 km", screen.text("route_distance"))
            // Tunnels allowed again, but the DATEX host reports the tunnel blocked: the MWM planner's DATEX
            // avoidance detours 2.5 km to the side, over the fells.
            File(root, "datex").mkdirs()
            File(root, "datex/situations.json").writeText("""[{"id":"b1","lat":60.0,"lon":10.05,"impact":"block"}]""")
            MapHudPrefs.saveDatexHost(app, "127.0.0.1")
            MapHudPrefs.saveDatexPort(app, server.port)
            screen.click("avoid_tunnels")
            planOnMwm("the MWM plan around the block")
            assertEquals("Distance: 10.6 km", screen.text("route_distance"))
        } finally {
            server.stop()
            // The trip ends with the test (the app has no call that ends one), and its maps with it.
            val plan = LongTripCoordinator.javaClass.getDeclaredField("plan").apply { isAccessible = true }
            (plan.get(LongTripCoordinator) as AtomicReference<*>).set(null)
            closeMwmSession(app)
        }
    }

    @Test
    fun theStoredLimitsDoNotKeepAMotorcycleOffTheLowRoad() {
        // The limits bind cars and trucks only: a motorcycle takes the straight road under the bridge.
        val screen = planUnderTheLowBridge("motorcycle")
        assertEquals("Distance: 2.5 km", screen.text("route_distance"))
    }
}
