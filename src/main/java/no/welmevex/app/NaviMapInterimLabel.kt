/*
 * Picks a street label from places near a fix, and skips the lookup while planning.
 */
package no.welmevex.app

import android.content.Context

import uniffi.navi.nearbyPlaces

internal suspend fun interimStreetLabel(planningNow: Boolean, fixLat: Double, fixLon: Double, context: Context): String? {
    if (planningNow) return null
    return streetLabelFromNearbyPlaces(
        runCatching {
            // Any lookup failure gives an empty list, which still goes on to label selection.
            val dbPath = resolvePlaceIndexDb(context).absolutePath
            nearbyPlaces(dbPath, fixLat, fixLon, radiusM = 200.0, limit = 24u)
        }.getOrElse { emptyList() },
    )
}
