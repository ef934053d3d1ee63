package no.welmevex.app

import org.json.JSONArray

/**
 * One turn instruction of the active route, as the planner writes it in maneuversJson: where it
 * is (position and metres from the route start), what kind of turn, the street it leads onto and
 * the roundabout exit, and whether it boards a ferry. The guidance HUD shows the next one ahead of the current position.
 */
data class RouteManeuver(
    val lat: Double,
    val lon: Double,
    val cumM: Double,
    val kind: String,
    val street: String,
    val roundaboutExit: Int?,
    val text: String,
    val isFerry: Boolean = false,
) {
    /** HUD icon for this turn, in the `nav_*` names ApproachGuidanceState uses. */
    val iconKey: String
        get() = when {
            kind.contains("roundabout") -> "nav_roundabout"
            kind.contains("uturn") || kind.contains("u_turn") -> "nav_uturn"
            kind.contains("sharp_left") -> "nav_sharp_left"
            kind.contains("sharp_right") -> "nav_sharp_right"
            kind.contains("slight_left") || kind.contains("keep_left") -> "nav_slight_left"
            kind.contains("slight_right") || kind.contains("keep_right") -> "nav_slight_right"
            kind.contains("left") -> "nav_left"
            kind.contains("right") -> "nav_right"
            kind == "destination" -> "nav_destination"
            else -> "nav_straight"
        }

    companion object {
        /** Parses maneuversJson; a malformed list or entry is skipped, never thrown. */
        fun parseList(json: String?): List<RouteManeuver> {
            val arr = runCatching { JSONArray(json?.ifBlank { "[]" } ?: "[]") }.getOrElse { return emptyList() }
            // Without cum_m, each turn's dist_m is the length of the road it leads onto, so a
            // turn lies where the lengths before it add up to.
            var along = 0.0
            return (0 until arr.length()).mapNotNull { i ->
                val o = arr.optJSONObject(i) ?: return@mapNotNull null
                val cumM = if (o.has("cum_m")) o.optDouble("cum_m", 0.0) else along
                along = cumM + o.optDouble("dist_m", 0.0)
                RouteManeuver(
                    lat = o.optDouble("lat", 0.0),
                    lon = o.optDouble("lon", 0.0),
                    cumM = cumM,
                    kind = o.optString("kind", "unknown"),
                    street = o.optString("street", ""),
                    roundaboutExit = if (o.has("roundabout_exit") && !o.isNull("roundabout_exit")) o.optInt("roundabout_exit") else null,
                    text = o.optString("text_en", "").ifBlank { o.optString("text_nb", "") },
                    isFerry = o.optBoolean("is_ferry", false),
                )
            }
        }
    }
}
