/*
 * A snapshot of one road-sign warning; the defaults give the inactive, hidden state used for
 * clearing.
 */
package no.welmevex.app

data class RoadSignWarningState(
    val active: Boolean = false,
    val phase: String = "hidden",
    val distanceM: Double = Double.POSITIVE_INFINITY,
    val iconKey: String = "",
    val code: String = "",
    val label: String = "",
    val unitSystem: UnitSystem = UnitSystem.METRIC,
)
