package no.welmevex.app

import org.json.JSONArray

/**
 * Parses a route's simSamplesJson (lat, lon, cum_m, speed_kmh, highway, maxspeed_posted,
 * is_tunnel) into samples; malformed JSON gives an empty list, so no simulation starts.
 */
fun parseRouteSimSamples(json: String?): List<RouteSimSample> {
    val arr = runCatching { JSONArray(json?.ifBlank { "[]" } ?: "[]") }.getOrElse { return emptyList() }
    return (0 until arr.length()).mapNotNull { i ->
        val o = arr.optJSONObject(i) ?: return@mapNotNull null
        if (!o.has("lat") || !o.has("lon")) return@mapNotNull null
        RouteSimSample(
            lat = o.optDouble("lat"),
            lon = o.optDouble("lon"),
            cumM = o.optDouble("cum_m", 0.0),
            speedKmh = o.optDouble("speed_kmh", 0.0),
            highway = if (o.isNull("highway")) null else o.optString("highway"),
            maxspeedPosted = o.optBoolean("maxspeed_posted", false),
            isTunnel = o.optBoolean("is_tunnel", false),
        )
    }
}
