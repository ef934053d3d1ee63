package no.welmevex.app

import uniffi.navi.PlaceHit

/**
 * The label for a waypoint at a GPS fix from the index's nearby places (nearest first): the
 * nearest named place or address, else the nearest named road, else null. Roads come last since
 * a place or an address tells the spot apart better than a street that runs past it.
 */
fun pickNearbyPlaceNameForGpsWaypoint(nearby: List<PlaceHit>): String? {
    val named = nearby.filter { it.name.isNotBlank() && it.kind != "index:error" }
    return (named.firstOrNull { !it.kind.startsWith("highway") } ?: named.firstOrNull())?.name?.trim()
}
