/*
 * Immutable value of lengthM, startM and endM, plus a list of Double-pair anchors.
 */
package no.welmevex.app

data class TunnelRunTarget(
    val lengthM: Double,
    val startM: Double,
    val endM: Double,
    val anchors: List<Pair<Double, Double>>,
)
