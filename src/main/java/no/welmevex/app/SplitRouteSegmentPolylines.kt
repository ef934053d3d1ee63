package no.welmevex.app

import org.json.JSONArray

/**
 * Splits a route's segment table (CorridorRouteResult.routeSegmentsJson: an array of
 * `{"polyline": "lon,lat;…", "kind": "primary" | …}`) into the main route and the rest, each as
 * one polyline in the route's own text form. A blank, empty or unreadable table gives two blank
 * strings, and the map then draws the whole route polyline instead.
 */
fun splitRouteSegmentPolylines(routeSegmentsJson: String): Pair<String, String> {
    val segments = runCatching { JSONArray(routeSegmentsJson.ifBlank { "[]" }) }.getOrNull()
        ?: return "" to ""
    val primary = ArrayList<String>()
    val secondary = ArrayList<String>()
    for (i in 0 until segments.length()) {
        val segment = segments.optJSONObject(i) ?: continue
        val polyline = segment.optString("polyline").trim(';', ' ')
        if (polyline.isEmpty()) continue
        if (segment.optString("kind", "primary") == "primary") primary += polyline else secondary += polyline
    }
    return primary.joinToString(";") to secondary.joinToString(";")
}
