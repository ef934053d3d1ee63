package no.welmevex.app

/**
 * Decides whether a route built from the current GPS position counts as joined at the
 * user's location for automatic rerouting.
 */
object RouteStartGpsPolicy {

    /**
     * True when the route start follows GPS, so it should be replanned from GPS automatically.
     */
    fun shouldAutoReplanFromGps(fromFollowsGps: Boolean): Boolean = fromFollowsGps

    /**
     * True if the route is not anchored at the GPS position: there is no fix, or the start is
     * farther than [awayThresholdM] from it. When [fromFollowsGps] is false this is always true.
     */
    fun routeNotJoinedForAutoReroute(
        fromFollowsGps: Boolean,
        hasGpsFix: Boolean,
        startToGpsM: Double,
        awayThresholdM: Double,
    ): Boolean {
        // A start that does not follow GPS is never joined, whatever the fix or distance.
        if (!shouldAutoReplanFromGps(fromFollowsGps)) return true
        // Strict comparison: 25 m away with a 25 m threshold still counts as joined.
        return !hasGpsFix || startToGpsM > awayThresholdM
    }
}
