package no.welmevex.app

/**
 * Which stage of the turn preview to show: hidden without an active preview or while the turn is
 * far; it appears within [APPROACH_APPEAR_M] and turns urgent within [APPROACH_URGENCY_M].
 */
fun approachUiPhase(g: ApproachGuidanceState?): ApproachUiPhase {
    if (g == null || !g.active || g.offRoute) return ApproachUiPhase.Hidden
    val d = g.distanceM
    return when {
        !d.isFinite() || d < 0.0 || d > APPROACH_APPEAR_M -> ApproachUiPhase.Hidden
        d <= APPROACH_URGENCY_M -> ApproachUiPhase.Urgency
        else -> ApproachUiPhase.Appear
    }
}

const val APPROACH_APPEAR_M = 800.0
const val APPROACH_URGENCY_M = 150.0
