/*
 * Sorts via points, each a Pair of numbers as (lat, lon), by the key that
 * MwmProductionPlanner.mergeViasByRouteOrderKey computes against a fixed start and end. The key is
 * recomputed for both sides on every comparison.
 */
package no.welmevex.app

/** Orders (lat, lon) via pairs by their route-order key between the start and end points. */
class ViaRouteOrderComparator<T>(
    private val startLat: Double,
    private val startLon: Double,
    private val endLat: Double,
    private val endLon: Double,
) : java.util.Comparator<T> {

    /**
     * Elements that are not Pairs holding Numbers fail with a ClassCastException, and smaller keys
     * sort first.
     */
    override fun compare(first: T, second: T): Int {
        val a = first as Pair<*, *>
        val b = second as Pair<*, *>
        return kotlin.comparisons.compareValues(
            MwmProductionPlanner.mergeViasByRouteOrderKey(
                startLat, startLon, endLat, endLon,
                (a.first as Number).toDouble(), (a.second as Number).toDouble(),
            ),
            MwmProductionPlanner.mergeViasByRouteOrderKey(
                startLat, startLon, endLat, endLon,
                (b.first as Number).toDouble(), (b.second as Number).toDouble(),
            ),
        )
    }
}
