/*
 * Exercises the basemap path on Robolectric MapLibre views: label localisation of a loaded style,
 * the resolver's choice between online and offline styles, layer order after repeated applies, and
 * the dropping of superseded apply requests. Offline coverage comes from PMTiles headers that
 * archive writes into the native job store, after which the jobs are run to completion. The three
 * mutable states hold the mounted style between applies within one test, because JUnit builds a
 * fresh instance for each test.
 */
package no.welmevex.app

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.net.URI
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.json.JSONObject
import org.maplibre.android.camera.CameraUpdateFactory
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.MapView
import org.maplibre.android.maps.Style
import org.maplibre.android.style.layers.SymbolLayer
import org.maplibre.android.style.sources.GeoJsonSource
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import uniffi.navi.FfiPmtilesJob
import uniffi.navi.defaultPackServerBaseUrl
import uniffi.navi.pmtilesQueueDemRegion
import uniffi.navi.pmtilesQueueRegion
import uniffi.navi.pmtilesRunJob

/** The MapLibre-path basemap: style queue, labels, route and track layers, the resolved kind. */
@RunWith(RobolectricTestRunner::class)
class BasemapStyleTest {
    /**
     * Captured when the instance is built, before a test changes the default locale.
     */
    private val savedLocale = Locale.getDefault()

    /**
     * The label test sets a process-wide default locale; restoring it keeps nb-NO from leaking
     * into later tests.
     */
    @After
    fun restoreLocale() = Locale.setDefault(savedLocale)

    /** A stand-in map with a loaded style from [json]. */
    private fun mapWithStyle(json: String): Pair<MapView, MapLibreMap> {
        val view = MapView(RuntimeEnvironment.getApplication())
        var map: MapLibreMap? = null
        // getMapAsync delivers its callback on the main looper, so map stays null until the first
        // idle.
        view.getMapAsync { map = it }
        shadowOf(Looper.getMainLooper()).idle()
        // Style loading also completes on the looper; the second idle makes the style readable
        // through map.style.
        map!!.setStyle(Style.Builder().fromJson(json))
        shadowOf(Looper.getMainLooper()).idle()
        return view to map!!
    }

    @Test
    fun labelsFollowTheDeviceLanguageExceptHouseNumbers() {
        Locale.setDefault(Locale("nb", "NO"))
        val (_, map) = mapWithStyle(
            """{"version":8,"sources":{"p":{"type":"vector","url":"pmtiles://x"}},"layers":[
              {"id":"places","type":"symbol","source":"p","layout":{"text-field":["get","name"]}},
              {"id":"roads-labels","type":"symbol","source":"p","layout":{"text-field":["get","name"]}},
              {"id":"address-housenumber","type":"symbol","source":"p","layout":{"text-field":["get","housenumber"]}}]}""",
        )
        val style = map.style!!
        // Rewrites the text-field expressions of the loaded style in place; the three layers are
        // read back afterwards.
        BasemapLocalizedLabels.applyToStyle(style)
        val place = (style.getLayer("places") as SymbolLayer).textField.expression.toString()
        val road = (style.getLayer("roads-labels") as SymbolLayer).textField.expression.toString()
        val house = (style.getLayer("address-housenumber") as SymbolLayer).textField.expression.toString()
        // For nb-NO the coalesce tries name:nb-no, name:nb-NO, name:nb and then name:no, and place
        // labels get no ref fallback.
        assertTrue(place, place.startsWith("[\"coalesce\", [\"get\", \"name:nb-no\"], [\"get\", \"name:nb-NO\"], [\"get\", \"name:nb\"], [\"get\", \"name:no\"]"))
        assertFalse(place, place.contains("\"ref\""))
        // Road labels end with the plain name and then the road ref.
        assertTrue(road, road.endsWith("[\"get\", \"name\"], [\"get\", \"ref\"]]"))
        // House numbers keep their original expression.
        assertEquals("[\"get\", \"housenumber\"]", house)
    }

    /** Queues [region] in the native job store, places its archive and runs the job to completion. */
    private fun finishedJob(dataDir: File, region: String, dem: Boolean): FfiPmtilesJob {
        val job = if (dem) pmtilesQueueDemRegion(dataDir.absolutePath, region) else pmtilesQueueRegion(dataDir.absolutePath, region, null)
        // Writes the header where the job expects its file: tile type 2 for elevation and 1 for
        // vector. Its bounds of 57.9 to 71.2 latitude and 4.5 to 31.1 longitude contain 59.91,
        // 10.75.
        archive(job.localPath, if (dem) 2 else 1, 57.9, 4.5, 71.2, 31.1)
        // With the archive already in place the job should finish; any status other than completed
        // fails here.
        return pmtilesRunJob(dataDir.absolutePath, job.id).also { assertEquals("completed", it.status) }
    }

    @Test
    fun styleKindFollowsAFinishedArchiveCoveringTheCamera() {
        val context = RuntimeEnvironment.getApplication()
        val dataDir = File(context.filesDir, "kind")
        // Resolved before any job exists in this data directory, so there is no archive to cover
        // the camera.
        val online = BasemapStyleResolver.resolve(context, dataDir, 59.91, 10.75)
        assertEquals(BasemapStyleResolver.StyleKind.Online, online.kind)
        // trimEnd leaves the prefix ending in exactly one slash, whether or not the base URL
        // already ends in one.
        assertTrue(online.styleUri, online.styleUri.startsWith(defaultPackServerBaseUrl().trimEnd('/') + "/"))
        val job = finishedJob(dataDir, "europe/norway", dem = false)
        val offline = BasemapStyleResolver.resolve(context, dataDir, 59.91, 10.75)
        assertEquals(BasemapStyleResolver.StyleKind.OfflineProtomaps, offline.kind)
        assertEquals(job.id, offline.coveringJob?.id)
        // The offline styleUri is a file URI, and the style JSON written there names the archive
        // as its source.
        val sources = JSONObject(File(URI(offline.styleUri)).readText()).getJSONObject("sources")
        assertEquals("pmtiles://file://${job.localPath}", sources.getJSONObject(sources.keys().next()).getString("url"))
        // Outside the archive's bounds the online style is used again.
        assertEquals(BasemapStyleResolver.StyleKind.Online, BasemapStyleResolver.resolve(context, dataDir, 48.85, 2.35).kind)
    }

    /** The mounted style as the map screen keeps it between applies. */
    private val styleUri = mutableStateOf<String?>(null)
    private val styleKind = mutableStateOf<BasemapStyleResolver.StyleKind?>(null)
    private val mountedKey = mutableStateOf<String?>(null)

    /** Applies the resolved style for Oslo with a route and a tracked station; returns the map. */
    private fun applyForOslo(
        dataDir: File,
        notes: MutableList<String?>,
        requests: Int,
        gen: AtomicInteger,
        target: Pair<MapView, MapLibreMap> = mapWithStyle("""{"version":8,"sources":{},"layers":[]}"""),
        force: Boolean = false,
    ): MapLibreMap {
        val context = RuntimeEnvironment.getApplication()
        val (view, map) = target
        // The camera is moved over Oslo at zoom 12 before applying. That point lies inside the
        // archive's bounds, so the offline style is expected.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(59.91, 10.75), 12.0))
        val ready = mutableStateOf(false)
        // A two-point route and one track marker; the track count is checked against the
        // navi-tracks source later.
        val route = MapRouteState(
            polyline = "59.90,10.70;59.95,10.80",
            tracks = listOf(TrackMarker("LA1ABC", 59.92, 10.76, "LA1ABC", "aprs_car")),
        )
        // Every request shares gen. With more than one request, the later one supersedes the
        // earlier.
        repeat(requests) {
            applyResolvedStyle(
                scope = CoroutineScope(Dispatchers.Main), prefer3dRef = AtomicReference(true),
                vulkanRef = AtomicReference(true), contoursEnabledRef = AtomicReference(false),
                styleApplyGen = gen, context = context, dataDir = dataDir,
                currentStyleUri = styleUri, currentStyleKind = styleKind,
                currentMountedKey = mountedKey, onStyleNote = { notes += it },
                stateRef = AtomicReference(route), mapView = view, tiltRef = AtomicReference(45.0),
                unitSystemRef = AtomicReference(UnitSystem.values().first()), weatherPluginEnabled = false,
                weatherMapSymbolsEnabled = false, placeIndexDbPath = null, weatherIconsDir = null,
                weatherAppActive = false, datexHud = DatexHudState(), styleReady = ready, map = map,
                force = force,
            )
        }
        // The apply finishes asynchronously. The assertion keeps the failure message explicit if
        // ready is still false.
        awaitUntil { ready.value }
        assertTrue("style applied", ready.value)
        return map
    }

    @Test
    fun routeDrawsAboveTheHillshadeAndTracksStayInTheStyle() {
        val dataDir = File(RuntimeEnvironment.getApplication().filesDir, "route")
        finishedJob(dataDir, "europe/norway", dem = false)
        val notes = mutableListOf<String?>()
        // As a new map view: its generations go on from the newest the process-wide queue has seen.
        val gen = AtomicInteger(BasemapStyleApplyQueue.newest())
        // The same view and map serve both applies, so the second apply lands on the first one's
        // style.
        val (view, map) = mapWithStyle("""{"version":8,"sources":{},"layers":[]}""")
        applyForOslo(dataDir, notes, 1, gen, view to map)
        // Elevation arrives later: the same basemap stays and the hillshade is added over the route.
        finishedJob(dataDir, "europe/norway", dem = true)
        // Applied with force = true while styleUri, styleKind and mountedKey still hold the first
        // apply's values.
        val style = applyForOslo(dataDir, notes, 1, gen, view to map, force = true).style!!
        val ids = style.layers.map { it.id }
        // style.layers lists layers from bottom to top, so a higher index for navi-route means it
        // draws above the hillshade.
        assertTrue(ids.toString(), ids.indexOf("navi-route") > ids.indexOf("terrain-hillshade"))
        // Without this check, a missing hillshade would give index -1 and the order check above
        // would pass trivially.
        assertTrue(ids.indexOf("terrain-hillshade") >= 0)
        assertTrue(style.getLayer("navi-tracks") is SymbolLayer)
        // One TrackMarker was supplied, so exactly one feature is expected.
        assertEquals(1, style.getSourceAs<GeoJsonSource>("navi-tracks")!!.querySourceFeatures(null).size)
        // notes collects every style note, and the last one comes from the forced apply.
        assertTrue(notes.last()!!.contains(RuntimeEnvironment.getApplication().getString(R.string.style_note_offline_hillshade)))
    }

    @Test
    fun aSupersededRequestIsDroppedBeforeItTouchesTheMap() {
        val dataDir = File(RuntimeEnvironment.getApplication().filesDir, "stale")
        finishedJob(dataDir, "europe/norway", dem = false)
        val notes = mutableListOf<String?>()
        // If newest() returns 10, both hooks below must read 12, the number of the second request.
        val first = BasemapStyleApplyQueue.newest()
        applyForOslo(dataDir, notes, 2, AtomicInteger(first))
        // Only the newer of the two requests began and completed an apply.
        assertEquals(first + 2, NaviMapTestHooks.styleApplyBegun)
        assertEquals(first + 2, NaviMapTestHooks.styleApplyCompleted)
        // The offline note appears once, so the earlier request never reached onStyleNote.
        assertEquals(1, notes.count { it == "Offline basemap (Protomaps)" })
    }
}

/** A PMTiles v3 header: tile type 1 is a vector basemap, 2 elevation (PNG) tiles. */
internal fun archive(path: String, tileType: Int, minLat: Double, minLon: Double, maxLat: Double, maxLon: Double) {
    // The buffer is 127 bytes, the fixed header only, with no directories or tiles. Offsets below
    // are absolute and ints are little-endian.
    val buf = ByteBuffer.allocate(127).order(ByteOrder.LITTLE_ENDIAN)
    buf.put("PMTiles".toByteArray()).put(3.toByte())
    // put with an index writes without moving the position, so fields can be placed at any offset.
    buf.put(99, tileType.toByte())
    // Bounds are stored as degrees times 1e7 and truncated by toInt; for example, 4.5 becomes
    // 45,000,000.
    buf.putInt(102, (minLon * 1e7).toInt()).putInt(106, (minLat * 1e7).toInt())
    buf.putInt(110, (maxLon * 1e7).toInt()).putInt(114, (maxLat * 1e7).toInt())
    // Creates the job's directory first. writeBytes replaces any file already there.
    File(path).apply { parentFile?.mkdirs() }.writeBytes(buf.array())
}
