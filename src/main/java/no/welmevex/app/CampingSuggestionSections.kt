package no.welmevex.app

import org.json.JSONObject

/**
 * Reads the camping plugin's suggestions result into the sheet's sections, by name ("vehicle",
 * "on_foot"): each an object with its `cards` (id, name, lat, lon, tier A–D, distance_km,
 * camped_tonight), the counts of seeds considered and probes accepted and rejected, and a
 * disclaimer. A card without a position is dropped; an unknown tier reads as UNKNOWN; a result
 * that is not JSON gives no sections.
 */
fun campingSuggestionSections(resultJson: String): Map<String, CampingSuggestionListModel> {
    val root = runCatching { JSONObject(resultJson) }.getOrNull() ?: return emptyMap()
    return listOf("vehicle", "on_foot").mapNotNull { section ->
        val o = root.optJSONObject(section) ?: return@mapNotNull null
        val arr = o.optJSONArray("cards")
        val cards = (0 until (arr?.length() ?: 0)).mapNotNull { i ->
            val c = arr?.optJSONObject(i) ?: return@mapNotNull null
            val lat = c.optDouble("lat", Double.NaN)
            val lon = c.optDouble("lon", Double.NaN)
            if (!lat.isFinite() || !lon.isFinite()) return@mapNotNull null
            CampingCardModel(
                id = c.optString("id").ifBlank { "$lat,$lon" },
                name = c.optString("name"),
                lat = lat,
                lon = lon,
                tier = CampingTier.values().firstOrNull { it.name == c.optString("tier") } ?: CampingTier.UNKNOWN,
                distanceKm = c.optDouble("distance_km", 0.0),
                campedTonight = c.optBoolean("camped_tonight", false),
            )
        }
        section to CampingSuggestionListModel(
            cards = cards,
            seedsConsidered = o.optInt("seeds_considered"),
            probesAccepted = o.optInt("probes_accepted"),
            probesRejected = o.optInt("probes_rejected"),
            disclaimer = o.optString("disclaimer"),
        )
    }.toMap()
}
