package no.welmevex.app

import android.location.Location
import uniffi.navi.PlaceHit

/** Online hits closer than this to an offline hit of the same name are the same place. */
private const val SAME_PLACE_M = 250f

/**
 * One list from the offline hits and the online ones: an online hit that names the same place as
 * an offline hit (same name, within [SAME_PLACE_M]) is dropped, since the offline hit carries the
 * region it can be routed in; the rest are ranked together by [rankPlaceHits], offline first where
 * they tie.
 */
fun mergeOnlineAndOfflinePlaceHits(
    query: String,
    online: List<PlaceHit>,
    offline: List<PlaceHit>,
    cameraLat: Double?,
    cameraLon: Double?,
    searchViewport: String,
): List<PlaceHit> {
    val distance = FloatArray(1)
    val newOnline = online.filter { hit ->
        offline.none { known ->
            Location.distanceBetween(known.lat, known.lon, hit.lat, hit.lon, distance)
            distance[0] < SAME_PLACE_M && foldPlaceName(known.name) == foldPlaceName(hit.name)
        }
    }
    return rankPlaceHits(query, offline + newOnline, cameraLat, cameraLon, searchViewport)
}
