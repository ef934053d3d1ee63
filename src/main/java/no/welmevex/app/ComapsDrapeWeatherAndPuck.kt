package no.welmevex.app

import uniffi.navi.weatherMapSymbolsJson
import uniffi.navi.weatherMapZoomMax

/** Re-query the weather symbol markers for the visible bbox; above the weather map zoom cap the markers are cleared. */
internal suspend fun refreshWeatherDrape(
    backend: ComapsDrape.Backend, overlays: DrapeOverlays,
    dataDir: String, placeIndexDb: String, pluginEnabled: Boolean, symbolsEnabled: Boolean,
    appActive: Boolean,
) {
    val cam = backend.camera() ?: return
    // No per-symbol markers above the weather map zoom cap.
    if (cam.level > weatherMapZoomMax()) { overlays.marks("navi-weather", emptyList()); return }
    val tl = backend.screenToLatLon(0f, 0f) ?: return
    val br = backend.screenToLatLon(cam.widthPx.toFloat(), cam.heightPx.toFloat()) ?: return
    // Building the bbox with min/max keeps it valid whichever way the corners map.
    val minLat = minOf(tl.first, br.first); val maxLat = maxOf(tl.first, br.first)
    val minLon = minOf(tl.second, br.second); val maxLon = maxOf(tl.second, br.second)
    val json = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
        // A failed query yields no symbols, so existing markers are cleared rather than kept.
        runCatching { weatherMapSymbolsJson(dataDir, placeIndexDb, minLat, minLon, maxLat, maxLon, cam.level, pluginEnabled, symbolsEnabled, appActive) }
            .getOrDefault("{}")
    }
    val arr = runCatching { org.json.JSONObject(json).optJSONArray("symbols") }.getOrNull() ?: org.json.JSONArray()
    val marks = ArrayList<DrapeMark>(arr.length())
    for (i in 0 until arr.length()) {
        val s = arr.optJSONObject(i) ?: continue
        val slug = s.optString("icon_slug", "not-available")
        val text = (s.optString("name") + " " + slug.replace('-', ' ')).trim()
        // Marker category picked from the icon slug; stale entries get their own category.
        val cat = if (s.optBoolean("stale", false)) 15 else when {
            slug.contains("clear") || slug.contains("sun") -> 4
            // Order matters: a slug containing both "rain" and "thunder" gets 10, so only thunder
            // without rain, drizzle or snow reaches 8.
            slug.contains("rain") || slug.contains("drizzle") || slug.contains("snow") -> 10
            slug.contains("thunder") -> 8
            else -> 11
        }
        marks += DrapeMark(s.optDouble("lat"), s.optDouble("lon"), text, 18, cat)
    }
    overlays.marks("navi-weather", marks)
}

/** Signed difference a - b in degrees, normalized to [-180, 180]. */
internal fun angleDiff(a: Double, b: Double): Double {
    // Kotlin % keeps the dividend's sign, so d lies in (-360, 360) before folding: 10 - 350 gives
    // -340, which becomes 20.
    var d = (a - b) % 360.0
    if (d > 180.0) d -= 360.0
    return if (d < -180.0) d + 360.0 else d
}

fun puckState(positionLost: Boolean, estimated: Boolean): Int {
    // Lost position outranks estimated.
    if (positionLost) return 2
    if (estimated) return 1
    return 0
}
