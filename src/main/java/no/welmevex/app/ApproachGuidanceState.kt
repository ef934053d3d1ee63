package no.welmevex.app

/**
 * Presentation state for the on-approach turn preview.
 */
data class ApproachGuidanceState(
    val active: Boolean = false,
    val distanceM: Double = Double.POSITIVE_INFINITY,
    val iconKey: String = "nav_straight",
    val nextStreet: String? = null,
    val houseNumber: String? = null,
    val postcode: String? = null,
    val roundaboutExit: Int? = null,
    val unitSystem: UnitSystem = UnitSystem.METRIC,
    val offRoute: Boolean = false,
)
