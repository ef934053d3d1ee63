package no.welmevex.app

import org.maplibre.android.maps.Style
import org.maplibre.android.style.layers.LineLayer
import org.maplibre.android.style.layers.PropertyFactory
import org.maplibre.android.style.layers.SymbolLayer
import org.maplibre.android.style.sources.GeoJsonSource
import org.maplibre.geojson.Feature
import org.maplibre.geojson.FeatureCollection
import org.maplibre.geojson.LineString
import org.maplibre.geojson.Point

/** The route's source and line layer id. */
private const val ROUTE_ID = "navi-route"

/**
 * Draws the route polyline of [state] as the "navi-route" line, below the first label layer so
 * that names stay readable. A blank or one-point polyline empties the line; the layer stays so a
 * later route reuses it.
 */
fun applyRouteToStyle(style: Style, state: MapRouteState) {
    // The route polyline is "lon,lat" pairs; parsePolylineLatLon, which reads "lat,lon", gives
    // them back as interleaved lat,lon.
    val pts = parsePolylineLatLon(state.polyline)
    val coords = (0 until pts.size / 2).map { Point.fromLngLat(pts[it * 2 + 1], pts[it * 2]) }
    val features =
        if (coords.size >= 2) {
            FeatureCollection.fromFeature(Feature.fromGeometry(LineString.fromLngLats(coords)))
        } else {
            FeatureCollection.fromFeatures(emptyList<Feature>())
        }
    val source = style.getSourceAs<GeoJsonSource>(ROUTE_ID)
    if (source == null) style.addSource(GeoJsonSource(ROUTE_ID, features)) else source.setGeoJson(features)
    if (style.getLayer(ROUTE_ID) == null) {
        val layer = LineLayer(ROUTE_ID, ROUTE_ID).withProperties(
            PropertyFactory.lineColor("#1a73e8"),
            PropertyFactory.lineWidth(6f),
        )
        val firstLabel = style.layers.firstOrNull { it is SymbolLayer }
        if (firstLabel != null) style.addLayerBelow(layer, firstLabel.id) else style.addLayer(layer)
    }
    NaviMapTestHooks.lastRoutePolyline = state.polyline
}
