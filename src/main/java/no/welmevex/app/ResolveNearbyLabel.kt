/*
 * Names a GPS waypoint from nearby hits in the local place index, returning null on failure.
 */
package no.welmevex.app

import android.content.Context

suspend fun resolveNearbyLabel(lat: Double, lon: Double, context: Context): String? {
    return try {
        val path = resolvePlaceIndexDb(context).absolutePath
        pickNearbyPlaceNameForGpsWaypoint(
            uniffi.navi.nearbyPlaces(path, lat, lon, 75.0, 24u),
        )
    } catch (e: kotlinx.coroutines.CancellationException) {
        // Rethrown so coroutine cancellation is not turned into a null label.
        throw e
    } catch (_: Exception) {
        null
    }
}
