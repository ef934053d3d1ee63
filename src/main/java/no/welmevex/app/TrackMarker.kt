package no.welmevex.app

/**
 * A tracked station shown on the map (an APRS position report): its id (the call sign), the
 * last position, the label drawn beside it and the APRS symbol key that picks its icon.
 */
data class TrackMarker(
    val id: String,
    val lat: Double,
    val lon: Double,
    val label: String,
    val symbolKey: String,
)
