package no.welmevex.app

import kotlin.math.cos

/**
 * Follows the position along the active route: each fix is snapped to the nearest route segment
 * (searched near the last snap first, so a route that passes itself does not jump ahead), which
 * gives the distance travelled, the distance off the route and the next turn ahead. The guidance
 * HUD, the off-route check and the location diagnostics read its snapshots.
 */
class RouteProgressTracker(
    private val samples: List<RouteSimSample>,
    private val maneuvers: List<RouteManeuver> = emptyList(),
    private val offRouteThresholdM: Double = OFF_ROUTE_THRESHOLD_M,
) {
    @Volatile
    private var lastSnapshot: RouteProgressSnapshot? = null

    /** The snapshot of the last fix, or null before the first. */
    fun last(): RouteProgressSnapshot? = lastSnapshot

    fun routeLengthM(): Double = samples.lastOrNull()?.cumM ?: 0.0

    /** Snaps one fix to the route and returns (and keeps) its snapshot. */
    fun update(lat: Double, lon: Double): RouteProgressSnapshot {
        val snap = snap(lat, lon)
        lastSnapshot = snap
        return snap
    }

    private fun snap(lat: Double, lon: Double): RouteProgressSnapshot {
        if (samples.size < 2) {
            val single = samples.firstOrNull()
            val d = single?.let { haversineM(lat, lon, it.lat, it.lon) } ?: Double.POSITIVE_INFINITY
            return RouteProgressSnapshot(0, 0.0, d, d > offRouteThresholdM, 0.0, null, null)
        }
        val prev = lastSnapshot
        // A window around the last snap is tried first; a fix far from it searches the whole route.
        val window = prev?.let { (it.snapIndex - WINDOW).coerceAtLeast(0)..(it.snapIndex + WINDOW).coerceAtMost(samples.size - 2) }
        var best = nearest(lat, lon, window ?: 0..samples.size - 2)
        if (window != null && best.second > offRouteThresholdM) {
            val all = nearest(lat, lon, 0..samples.size - 2)
            if (all.second < best.second) best = all
        }
        val (index, crossM, alongM) = best
        val next = maneuvers.firstOrNull { it.cumM > alongM + PASSED_MARGIN_M }
        return RouteProgressSnapshot(
            snapIndex = index,
            alongM = alongM,
            crossTrackM = crossM,
            offRoute = crossM > offRouteThresholdM,
            remainingM = (routeLengthM() - alongM).coerceAtLeast(0.0),
            nextManeuver = next,
            distanceToManeuverM = next?.let { (it.cumM - alongM).coerceAtLeast(0.0) },
        )
    }

    /** Nearest segment in [range]: its index, the distance to it and the along value there. */
    private fun nearest(lat: Double, lon: Double, range: IntRange): Triple<Int, Double, Double> {
        var bestIndex = range.first
        var bestDist = Double.POSITIVE_INFINITY
        var bestAlong = samples[range.first].cumM
        val mPerDegLat = 111_320.0
        val mPerDegLon = 111_320.0 * cos(Math.toRadians(lat))
        for (i in range) {
            val a = samples[i]
            val b = samples[i + 1]
            // Local flat projection around the fix; plenty for metres-scale route segments.
            val ax = (a.lon - lon) * mPerDegLon
            val ay = (a.lat - lat) * mPerDegLat
            val bx = (b.lon - lon) * mPerDegLon
            val by = (b.lat - lat) * mPerDegLat
            val dx = bx - ax
            val dy = by - ay
            val len2 = dx * dx + dy * dy
            val t = if (len2 <= 0.0) 0.0 else (-(ax * dx + ay * dy) / len2).coerceIn(0.0, 1.0)
            val px = ax + t * dx
            val py = ay + t * dy
            val dist = kotlin.math.sqrt(px * px + py * py)
            if (dist < bestDist) {
                bestDist = dist
                bestIndex = i
                bestAlong = a.cumM + (b.cumM - a.cumM) * t
            }
        }
        return Triple(bestIndex, bestDist, bestAlong)
    }

    companion object {
        /** Metres off the route beyond which a fix counts as off route. */
        const val OFF_ROUTE_THRESHOLD_M = 40.0
        /** Segments searched on either side of the last snap before a full search. */
        private const val WINDOW = 60
        /** A turn this close behind the snap counts as passed. */
        private const val PASSED_MARGIN_M = 5.0

        fun bearingDeg(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double =
            NaviMath.bearingDeg(lat1, lon1, lat2, lon2)

        fun haversineM(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double =
            NaviMath.haversineM(lat1, lon1, lat2, lon2)
    }
}
