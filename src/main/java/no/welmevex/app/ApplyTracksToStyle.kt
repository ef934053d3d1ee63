package no.welmevex.app

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import org.maplibre.android.maps.Style
import org.maplibre.android.style.expressions.Expression
import org.maplibre.android.style.layers.PropertyFactory
import org.maplibre.android.style.layers.SymbolLayer
import org.maplibre.android.style.sources.GeoJsonSource
import org.maplibre.geojson.Feature
import org.maplibre.geojson.FeatureCollection
import org.maplibre.geojson.Point

/** The tracks' source and symbol layer id, as the drape's "navi-tracks" group. */
private const val TRACKS_ID = "navi-tracks"

/** Icon size in dp. */
private const val ICON_DP = 20

/**
 * Draws the tracked stations as the "navi-tracks" symbols on top of the map: an icon per APRS
 * symbol key (a plain solid dot, coloured by the key) with the station's label.
 */
fun applyTracksToStyle(style: Style, tracks: List<TrackMarker>, context: Context) {
    val features = tracks.map { t ->
        Feature.fromGeometry(Point.fromLngLat(t.lon, t.lat)).also {
            it.addStringProperty("label", t.label)
            it.addStringProperty("symbol", t.symbolKey)
        }
    }
    for (key in tracks.map { it.symbolKey }.distinct()) {
        if (style.getImage(key) == null) style.addImage(key, trackIcon(context, key))
    }
    val collection = FeatureCollection.fromFeatures(features)
    val source = style.getSourceAs<GeoJsonSource>(TRACKS_ID)
    if (source == null) style.addSource(GeoJsonSource(TRACKS_ID, collection)) else source.setGeoJson(collection)
    if (style.getLayer(TRACKS_ID) == null) {
        style.addLayer(
            SymbolLayer(TRACKS_ID, TRACKS_ID).withProperties(
                PropertyFactory.iconImage(Expression.get("symbol")),
                PropertyFactory.textField(Expression.get("label")),
            ),
        )
    }
    NaviMapTestHooks.lastTrackIds = tracks.map { it.id }
    NaviMapTestHooks.lastTrackFeatureCount = features.size
    NaviMapTestHooks.lastTrackOverlayCount = tracks.size
}

/** A solid dot in a colour picked from the symbol key, so different symbols tell apart. */
private fun trackIcon(context: Context, key: String): Bitmap {
    val px = (ICON_DP * context.resources.displayMetrics.density).toInt().coerceAtLeast(1)
    val bmp = Bitmap.createBitmap(px, px, Bitmap.Config.ARGB_8888)
    val hue = ((key.hashCode() % 360) + 360) % 360
    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.HSVToColor(floatArrayOf(hue.toFloat(), 0.8f, 0.8f)) }
    Canvas(bmp).drawCircle(px / 2f, px / 2f, px / 2f, paint)
    return bmp
}
