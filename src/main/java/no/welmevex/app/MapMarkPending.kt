package no.welmevex.app

/**
 * A place marked by a long-press on the map, waiting for the user's choice in the long-press
 * sheet (set as From or To, fake GPS, save). [kind] tells where the label came from, such as
 * "map-resolved" or "map-mark".
 */
data class MapMarkPending(
    val lat: Double,
    val lon: Double,
    val name: String,
    val kind: String,
)
