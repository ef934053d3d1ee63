package no.welmevex.app

/**
 * What the map shows of DATEX roadworks: whether the overlay is on, how many events are active
 * and those events as a JSON array (each with lat/lon or a geometry, road_number and kind).
 */
data class DatexHudState(
    val overlayEnabled: Boolean = false,
    val activeCount: Int = 0,
    val activeJson: String = "[]",
)
