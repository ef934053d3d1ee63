package no.welmevex.app

import android.content.Context
import uniffi.navi.foregroundPlanActive

suspend fun rerouteStartLabelFromIndex(lat: Double, lon: Double, context: Context): String? {
    // No reroute label while a foreground plan is active.
    try {
        if (foregroundPlanActive()) return null
    } catch (_: Throwable) { /* failure counts as no active plan */ }
    // Same lookup as resolveNearbyLabel, but with 16 instead of 24 as the last argument.
    return try {
        val path = resolvePlaceIndexDb(context).absolutePath
        pickNearbyPlaceNameForGpsWaypoint(
            uniffi.navi.nearbyPlaces(path, lat, lon, 75.0, 16u),
        )
    } catch (e: kotlinx.coroutines.CancellationException) {
        throw e
    } catch (_: Exception) {
        null
    }
}
