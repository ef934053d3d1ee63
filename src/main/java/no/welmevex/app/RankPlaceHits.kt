package no.welmevex.app

import android.location.Location
import uniffi.navi.PlaceHit

/**
 * Orders place hits for the search list: first by how well the name matches [query] (the whole
 * name, then its start, then the start of one of its words, then anywhere, then hits found by
 * another field such as the street), then hits in the region the map shows ([searchViewport], a
 * region id such as "europe/norway"; blank for none) before the others, then by distance from the
 * camera. A camera that is null, not finite or at exactly 0,0 counts as unset and adds no distance
 * order. Hits that tie keep the order the index gave them.
 */
fun rankPlaceHits(
    query: String,
    hits: List<PlaceHit>,
    cameraLat: Double?,
    cameraLon: Double?,
    searchViewport: String,
): List<PlaceHit> {
    val needle = foldPlaceName(query)
    val hasCamera = cameraLat != null && cameraLon != null && cameraLat.isFinite() && cameraLon.isFinite() &&
        (cameraLat != 0.0 || cameraLon != 0.0)
    val distance = FloatArray(1)
    return hits.sortedWith(
        compareBy<PlaceHit>(
            { hit ->
                val name = foldPlaceName(hit.name)
                when {
                    needle.isEmpty() -> 0
                    name == needle -> 0
                    name.startsWith(needle) -> 1
                    name.split(' ', '-', ',').any { it.startsWith(needle) } -> 2
                    name.contains(needle) -> 3
                    else -> 4
                }
            },
            { hit -> if (searchViewport.isNotBlank() && hit.regionId == searchViewport) 0 else 1 },
            { hit ->
                if (!hasCamera) {
                    0f
                } else {
                    Location.distanceBetween(cameraLat!!, cameraLon!!, hit.lat, hit.lon, distance)
                    distance[0]
                }
            },
        ),
    )
}
