package no.welmevex.app

/**
 * What the last plan took and gave, for the route summary and the plan diagnostics. [madeAtNs]
 * (System.nanoTime when the plan was applied) tells apart two plans with the same figures, so that
 * each finished plan is a new value where the screen keys on it (street names, DATEX refresh).
 */
data class RoutePlanStats(
    val distanceKm: Double,
    val etaMinutes: Double,
    val cacheHit: Boolean,
    val coldBuildS: Double,
    val warmLoadS: Double,
    val searchExpansions: Long,
    val terminateReason: String,
    val madeAtNs: Long = System.nanoTime(),
)
