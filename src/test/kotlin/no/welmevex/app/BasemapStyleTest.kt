package no.welmevex.app

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.net.URI
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.json.JSONObject
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.MapView
import org.maplibre.android.maps.Style
import org.maplibre.android.style.layers.SymbolLayer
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
    private val savedLocale = Locale.getDefault()

    @After
    fun restoreLocale() = Locale.setDefault(savedLocale)

    /** A stand-in map with a loaded style from [json]. */
    private fun mapWithStyle(json: String): Pair<MapView, MapLibreMap> {
        val view = MapView(RuntimeEnvironment.getApplication())
        var map: MapLibreMap? = null
        view.getMapAsync { map = it }
        shadowOf(Looper.getMainLooper()).idle()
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
        BasemapLocalizedLabels.applyToStyle(style)
        val place = (style.getLayer("places") as SymbolLayer).textField.expression.toString()
        val road = (style.getLayer("roads-labels") as SymbolLayer).textField.expression.toString()
        val house = (style.getLayer("address-housenumber") as SymbolLayer).textField.expression.toString()
        assertTrue(place, place.startsWith("[\"coalesce\", [\"get\", \"name:nb-no\"], [\"get\", \"name:nb-NO\"], [\"get\", \"name:nb\"], [\"get\", \"name:no\"]"))
        assertFalse(place, place.contains("\"ref\""))
        assertTrue(road, road.endsWith("[\"get\", \"name\"], [\"get\", \"ref\"]]"))
        assertEquals("[\"get\", \"housenumber\"]", house)
    }

    @Test
    fun queueDropsTheResultOfASupersededRequest() {
        val old = BasemapStyleApplyQueue.Request(101, "file:///old.json", force = false)
        val new = BasemapStyleApplyQueue.Request(102, "file:///new.json", force = false)
        BasemapStyleApplyQueue.begin(old.applyGen)
        BasemapStyleApplyQueue.begin(new.applyGen)
        assertFalse(BasemapStyleApplyQueue.isCurrent(old.applyGen))
        BasemapStyleApplyQueue.accept(BasemapStyleApplyQueue.Result(101, old.sourceKey, success = true, deferred = true))
        assertFalse(BasemapStyleApplyQueue.mountedSourceKey == old.sourceKey)
        BasemapStyleApplyQueue.accept(BasemapStyleApplyQueue.Result(102, new.sourceKey, success = true, deferred = true))
        assertEquals(new.sourceKey, BasemapStyleApplyQueue.mountedSourceKey)
        // The mounted source only needs its overlays redrawn, unless the reload is forced.
        assertFalse(BasemapStyleApplyQueue.shouldReloadBase(new.copy(applyGen = 103)))
        assertTrue(BasemapStyleApplyQueue.shouldReloadBase(new.copy(applyGen = 103, force = true)))
    }

    /** A PMTiles v3 header: tile type 1 is a vector basemap, 2 elevation (PNG) tiles. */
    private fun archive(path: String, tileType: Int, minLat: Double, minLon: Double, maxLat: Double, maxLon: Double) {
        val buf = ByteBuffer.allocate(127).order(ByteOrder.LITTLE_ENDIAN)
        buf.put("PMTiles".toByteArray()).put(3.toByte())
        buf.put(99, tileType.toByte())
        buf.putInt(102, (minLon * 1e7).toInt()).putInt(106, (minLat * 1e7).toInt())
        buf.putInt(110, (maxLon * 1e7).toInt()).putInt(114, (maxLat * 1e7).toInt())
        File(path).apply { parentFile?.mkdirs() }.writeBytes(buf.array())
    }

    /** Queues [region] in the native job store, places its archive and runs the job to completion. */
    private fun finishedJob(dataDir: File, region: String, dem: Boolean): FfiPmtilesJob {
        val job = if (dem) pmtilesQueueDemRegion(dataDir.absolutePath, region) else pmtilesQueueRegion(dataDir.absolutePath, region, null)
        archive(job.localPath, if (dem) 2 else 1, 57.9, 4.5, 71.2, 31.1)
        return pmtilesRunJob(dataDir.absolutePath, job.id).also { assertEquals("completed", it.status) }
    }

    @Test
    fun styleKindFollowsAFinishedArchiveCoveringTheCamera() {
        val context = RuntimeEnvironment.getApplication()
        val dataDir = File(context.filesDir, "kind")
        val online = BasemapStyleResolver.resolve(context, dataDir, 59.91, 10.75)
        assertEquals(BasemapStyleResolver.StyleKind.Online, online.kind)
        assertTrue(online.styleUri, online.styleUri.startsWith(defaultPackServerBaseUrl().trimEnd('/') + "/"))
        val job = finishedJob(dataDir, "europe/norway", dem = false)
        val offline = BasemapStyleResolver.resolve(context, dataDir, 59.91, 10.75)
        assertEquals(BasemapStyleResolver.StyleKind.OfflineProtomaps, offline.kind)
        assertEquals(job.id, offline.coveringJob?.id)
        val sources = JSONObject(File(URI(offline.styleUri)).readText()).getJSONObject("sources")
        assertEquals("pmtiles://file://${job.localPath}", sources.getJSONObject(sources.keys().next()).getString("url"))
        // Outside the archive's bounds the online style is used again.
        assertEquals(BasemapStyleResolver.StyleKind.Online, BasemapStyleResolver.resolve(context, dataDir, 48.85, 2.35).kind)
    }
}
