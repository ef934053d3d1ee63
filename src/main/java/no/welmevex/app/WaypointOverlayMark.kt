/*
 * Pairs a waypoint name with an x/y position as a data-class value.
 */
package no.welmevex.app

data class WaypointOverlayMark(
    val x: Float,
    val y: Float,
    val name: String,
)
