package no.welmevex.app

/**
 * Where one fix lies on the active route: the nearest segment's start index, metres along the
 * route and off it, whether that counts as off route, and the next turn ahead with its distance.
 */
data class RouteProgressSnapshot(
    val snapIndex: Int,
    val alongM: Double,
    val crossTrackM: Double,
    val offRoute: Boolean,
    val remainingM: Double,
    val nextManeuver: RouteManeuver?,
    val distanceToManeuverM: Double?,
)
