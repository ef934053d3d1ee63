package no.welmevex.app

/**
 * Route climb + descent in metres.
 * Sourced from CoMaps FfiComapsRoute elevation or the plan report key=value fallback
 * (keys eco_climb_m, eco_descent_m).
 */
data class RouteClimb(
    val climbM: Double,
    val descentM: Double,
    val source: Source,
    val profileM: List<Double?> = emptyList(),
) {
    /**
     * fromReport never attaches a profile, so PLAN_REPORT values have an empty profileM.
     */
    enum class Source(val label: String) {
        COMAPS_MWM("mwm"),
        PLAN_REPORT("plan_report"),
    }
}
