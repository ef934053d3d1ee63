/*
 * Thin entry point that hands trip waypoints to LongTripCoordinator.enable.
 */
package no.welmevex.app

import android.content.Context

internal fun enableLongTrip(context: Context, tripWps: List<Pair<Double, Double>>): String {
    return LongTripCoordinator.enable(context, tripWps)
}
