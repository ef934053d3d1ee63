package no.welmevex.app

import org.json.JSONArray
import org.maplibre.android.maps.Style
import org.maplibre.android.style.expressions.Expression
import org.maplibre.android.style.layers.PropertyFactory
import org.maplibre.android.style.layers.SymbolLayer
import org.maplibre.android.style.sources.GeoJsonSource
import org.maplibre.geojson.Feature
import org.maplibre.geojson.FeatureCollection
import org.maplibre.geojson.Point

/** The DATEX events' source and symbol layer id, as the drape's "navi-datex" group. */
private const val DATEX_ID = "navi-datex"

/**
 * Draws the active DATEX events of [datex] as the "navi-datex" labels on top of the map, each its
 * road number or kind ("DATEX" without), as the drape's marks; none while the overlay is off.
 */
fun applyDatexToStyle(style: Style, datex: DatexHudState) {
    val events = runCatching { JSONArray(datex.activeJson) }.getOrNull() ?: JSONArray()
    val features = (0 until events.length()).mapNotNull { i ->
        val event = events.optJSONObject(i)?.takeIf { datex.overlayEnabled } ?: return@mapNotNull null
        val lat = event.optDouble("lat", Double.NaN)
        val lon = event.optDouble("lon", Double.NaN)
        if (!lat.isFinite() || !lon.isFinite()) return@mapNotNull null
        Feature.fromGeometry(Point.fromLngLat(lon, lat)).also {
            it.addStringProperty("label", event.optString("road_number").ifBlank { event.optString("kind") }.ifBlank { "DATEX" })
        }
    }
    NaviMapTestHooks.lastDatexDrapeMarkCount = features.size
    val collection = FeatureCollection.fromFeatures(features)
    val source = style.getSourceAs<GeoJsonSource>(DATEX_ID)
    // A style that never had roadworks gets no source or layer for none.
    if (source == null && features.isEmpty()) return
    if (source == null) style.addSource(GeoJsonSource(DATEX_ID, collection)) else source.setGeoJson(collection)
    if (style.getLayer(DATEX_ID) == null) {
        style.addLayer(
            SymbolLayer(DATEX_ID, DATEX_ID).withProperties(PropertyFactory.textField(Expression.get("label"))),
        )
    }
}
