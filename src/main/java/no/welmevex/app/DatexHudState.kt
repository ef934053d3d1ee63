package no.welmevex.app

import org.json.JSONObject

/**
 * DATEX roadworks as the map shows them: whether the overlay is on, the active events (count
 * and their JSON array for the map layer), the refresh's warning and where the data came from.
 */
data class DatexHudState(
    val overlayEnabled: Boolean = false,
    val activeCount: Int = 0,
    val activeJson: String = "[]",
    val warning: String = "",
    val dataSource: String = "none",
) {
    companion object {
        /** Reads a refresh answer (overlay_enabled, active, warning, data_source); bad JSON gives the empty state. */
        fun fromJson(json: String): DatexHudState {
            val o = runCatching { JSONObject(json) }.getOrElse { return DatexHudState() }
            val active = o.optJSONArray("active")
            return DatexHudState(
                overlayEnabled = o.optBoolean("overlay_enabled", false),
                activeCount = active?.length() ?: 0,
                activeJson = active?.toString() ?: "[]",
                warning = o.optString("warning", ""),
                dataSource = o.optString("data_source", "none"),
            )
        }
    }
}
