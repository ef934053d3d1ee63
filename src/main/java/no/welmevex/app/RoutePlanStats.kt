package no.welmevex.app

/** What the last plan took and gave, for the route summary and the plan diagnostics. */
data class RoutePlanStats(
    val distanceKm: Double,
    val etaMinutes: Double,
    val cacheHit: Boolean,
    val coldBuildS: Double,
    val warmLoadS: Double,
    val searchExpansions: Long,
    val terminateReason: String,
)
