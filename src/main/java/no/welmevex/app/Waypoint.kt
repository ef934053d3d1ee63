package no.welmevex.app

/** A waypoint with a display name, coordinates and optional address fields. */
data class Waypoint(
    val name: String = "",
    val lat: Double = 0.0,
    val lon: Double = 0.0,
    // Optional address fields: whatever is available.
    val street: String? = null,
    val houseNumber: String? = null,
    val postcode: String? = null
)
