package no.welmevex.app

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.MapView
import org.maplibre.android.maps.Style
import org.maplibre.android.style.layers.SymbolLayer
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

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
}
