package no.welmevex.app

import uniffi.navi.PlaceHit

/**
 * The street to show for a fix from the index's nearby places (nearest first): the nearest named
 * road, else the street of the nearest address; null when neither is near.
 */
fun streetLabelFromNearbyPlaces(nearby: List<PlaceHit>): String? =
    nearby.firstOrNull { it.kind.startsWith("highway") && it.name.isNotBlank() }?.name?.trim()
        ?: nearby.firstOrNull { it.kind.startsWith("addr") && it.subArea.isNotBlank() }?.subArea?.trim()
