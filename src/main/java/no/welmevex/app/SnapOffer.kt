package no.welmevex.app

/** Resolved snap candidate ready for user confirmation. */
data class SnapOffer(
    val role: NotOnRoadRole,
    val originalLat: Double,
    val originalLon: Double,
    val snapLat: Double,
    val snapLon: Double,
    val distanceM: Double,
    val mwmName: String? = null,
)
