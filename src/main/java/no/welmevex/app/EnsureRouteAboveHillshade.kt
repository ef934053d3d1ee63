package no.welmevex.app

import org.maplibre.android.maps.Style
import org.maplibre.android.style.layers.HillshadeLayer

/**
 * Moves the "navi-route" line directly above the hillshade when the hillshade was added later and
 * landed on top of it, so the relief never shades the route.
 */
fun ensureRouteAboveHillshade(style: Style) {
    val layers = style.layers
    val hillshade = layers.indexOfFirst { it is HillshadeLayer }
    val route = layers.indexOfFirst { it.id == "navi-route" }
    if (hillshade < 0 || route < 0 || route > hillshade) return
    val routeLayer = layers[route]
    style.removeLayer(routeLayer)
    style.addLayerAbove(routeLayer, layers[hillshade].id)
}
