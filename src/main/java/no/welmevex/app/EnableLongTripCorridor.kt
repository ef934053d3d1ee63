/*
 * Enables the long-trip corridor for the given waypoints through LongTripCoordinator.
 */
package no.welmevex.app

import android.content.Context
import kotlin.Pair

suspend fun enableLongTripCorridor(
    context: Context,
    wps: List<Pair<Double, Double>>,
): String = LongTripCoordinator.enable(context, wps)
