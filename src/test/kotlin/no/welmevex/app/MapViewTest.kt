package no.welmevex.app

import android.Manifest
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.semantics.SemanticsActions
import java.io.File
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.MapView
import org.maplibre.android.style.sources.GeoJsonSource
import org.maplibre.android.style.sources.VectorSource
import org.maplibre.geojson.LineString
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer
import uniffi.navi.pmtilesQueueRegion
import uniffi.navi.pmtilesRunJob

/**
 * The map view on the MapLibre stand-in, from the app's start on the Nordby map: the route, the
 * camera, the chrome, the map settings, the offline archives and the rotation modes, read from the
 * stand-in's style and camera.
 */
@RunWith(RobolectricTestRunner::class)
class MapViewTest {
    private val dataDir = NaviAppData.resolve(RuntimeEnvironment.getApplication())

    @After
    fun resetProcessHooks() {
        NaviMapTestHooks.clearForcedBasemapSettings()
        NaviMapTestHooks.magneticHeadingDeg = null
        ScreenDriver.closeOpenScreens()
    }

    /** A finished basemap archive of [region] over the box, as a region download leaves it. */
    private fun basemap(region: String, minLat: Double, minLon: Double, maxLat: Double, maxLon: Double) {
        val job = pmtilesQueueRegion(dataDir.absolutePath, region, null)
        archive(job.localPath, 1, minLat, minLon, maxLat, maxLon)
        assertEquals("completed", pmtilesRunJob(dataDir.absolutePath, job.id).status)
    }

    private fun launch(lat: Double, lon: Double, zoom: Double) =
        Intent(Intent.ACTION_MAIN).putExtra("navi_camera_lat", lat).putExtra("navi_camera_lon", lon).putExtra("navi_camera_zoom", zoom)

    private fun mapView(view: View): MapView? =
        view as? MapView
            ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { mapView(g.getChildAt(it)) } }

    private fun ScreenDriver.map(): MapLibreMap {
        var map: MapLibreMap? = null
        mapView(activity.window.decorView)!!.getMapAsync { map = it }
        idle()
        return map!!
    }

    /** Turns the main looper (the style resolves off it) until [done]. */
    private fun await(what: String, done: () -> Boolean) {
        if (!awaitUntil(done = done)) throw AssertionError("not reached: $what")
    }

    @Test
    fun aPlannedRouteIsDrawnAtOnceAtTheLaunchCameraAndASecondStartGetsAStyle() {
        basemap("europe/norway", 59.9, 9.9, 60.1, 10.1)
        val screen = startOnNordbyMap(launch(60.005, 10.01, 14.0))
        val map = screen.map()
        // The launch camera stays after the style loads, and its basemap is the archive over it.
        await("offline basemap") { map.style?.getSource("protomaps-0") != null }
        assertEquals(60.005, map.cameraPosition.target!!.latitude, 1e-9)
        assertEquals(10.01, map.cameraPosition.target!!.longitude, 1e-9)
        assertEquals(14.0, map.cameraPosition.zoom, 0.0)

        screen.chooseSearched("to", "Sørli")
        screen.chooseSearched("from", "Nordby")
        screen.click("plan_route")
        screen.awaitTag("route_distance")
        // Drawn with no map setting changed, as longitude, latitude from Nordby.
        val line = map.style!!.getSourceAs<GeoJsonSource>("navi-route")!!.querySourceFeatures(null).single().geometry() as LineString
        assertEquals(10.0, line.coordinates().first().longitude(), 1e-4)
        assertEquals(60.0, line.coordinates().first().latitude(), 1e-4)

        // Back, then the launcher again (the chosen places restyled the map without a reload
        // since), with the chrome hidden: the new map gets its style.
        screen.controller.pause().stop().destroy()
        val second = ScreenDriver(
            Intent(Intent.ACTION_MAIN).putExtra("navi_force_basemap_source", "europe-norway").putExtra("navi_hide_chrome", true),
        )
        val map2 = second.map()
        await("second start's style") { map2.style?.getSource("protomaps-0") != null }
        assertNull(second.node("search_field"))
        assertNull(second.node("plan_route"))
        second.require("map_view")
    }

    private fun ScreenDriver.slide(tag: String, value: Float) {
        require(tag).config[SemanticsActions.SetProgress].action!!(value)
        idle()
    }

    /** The archive of the covering region: the offline style draws it last, over any other mounted. */
    private fun MapLibreMap.basemapUrl() =
        style?.sources?.filterIsInstance<VectorSource>()?.maxByOrNull { it.id.substringAfter("protomaps-").toInt() }?.uri.orEmpty()

    @Test
    fun mapSettingsNewArchivesAndOtherMountsReachTheStyle() {
        basemap("europe/norway", 59.9, 9.9, 60.1, 10.1)
        archive(File(dataDir, "staging/europe_norway_ostlandet.pmtiles").path, 1, 59.0, 10.5, 59.5, 11.0)
        val served = Files.createTempDirectory("served").toFile()
        archive(File(served, "dem/europe-norway.pmtiles").path, 2, 59.9, 9.9, 60.1, 10.1)
        val server = StubServer(served).start()
        try {
            val screen = ScreenDriver(launch(60.005, 10.01, 14.0))
            val map = screen.map()
            await("offline basemap") { map.basemapUrl().endsWith("europe-norway.pmtiles") }
            // A terrain DEM downloaded in Tools shades the basemap at once.
            screen.click("btn_tools")
            screen.type("tools_path", "europe/norway")
            screen.click("tools_download_dem")
            await("hillshade") { map.style?.getLayer("terrain-hillshade") != null }
            // The tilt reaches the camera, contour lines the style.
            screen.click("btn_map_settings")
            screen.slide("map_tilt", 30f)
            await("tilt") { map.cameraPosition.tilt == 30.0 }
            screen.click("toggle_contours")
            await("contours") { map.style?.getLayer("contour-lines") != null }
            // Staged maps restored in Tools are mounted once the camera is over them.
            screen.click("tools_restore_staged")
            await("restore") { screen.node("map_status")?.let { screen.text("map_status").startsWith("OK:") } == true }
            screen.controller.newIntent(launch(59.25, 10.75, 12.0))
            await("restored archive") { map.basemapUrl().endsWith("pmtiles/europe_norway_ostlandet.pmtiles") }
            // A forced archive replaces the mounted one, though the style file is the same.
            screen.controller.newIntent(launch(59.3, 10.8, 12.0).putExtra("navi_force_basemap_source", "europe-norway"))
            await("forced archive") { map.basemapUrl().endsWith("pmtiles/europe-norway.pmtiles") }
            assertEquals(30.0, map.cameraPosition.tilt, 0.0)
        } finally {
            server.stop()
        }
    }

    @Test
    fun theRotationModesTurnTheMapAndAutoZoomZoomsAlongTheRoute() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        basemap("europe/norway", 59.9, 9.9, 60.1, 10.1)
        val screen = startOnNordbyMap(launch(60.005, 10.01, 14.0))
        val map = screen.map()
        screen.chooseSearched("to", "Sørli")
        screen.chooseSearched("from", "Nordby")
        screen.click("plan_route")
        screen.awaitTag("route_distance")
        screen.click("btn_map_settings")
        screen.click("rotation_travelup")
        screen.click("toggle_auto_zoom")
        // A fix heading east on the route: the map turns to its course and zooms in.
        screen.activity.getSystemService(LocationManager::class.java).let { manager ->
            shadowOf(manager).simulateLocation(
                Location(LocationManager.GPS_PROVIDER).apply {
                    latitude = 60.01
                    longitude = 10.01
                    bearing = 90f
                    speed = 10f
                    time = System.currentTimeMillis()
                    elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                },
            )
        }
        await("travel-up") { map.cameraPosition.bearing == 90.0 }
        assertEquals(16.5, map.cameraPosition.zoom, 0.0)
        NaviMapTestHooks.magneticHeadingDeg = 200.0
        screen.click("rotation_compass")
        await("compass") { map.cameraPosition.bearing == 200.0 }
        screen.click("rotation_northup")
        await("north-up") { map.cameraPosition.bearing == 0.0 }
    }
}
