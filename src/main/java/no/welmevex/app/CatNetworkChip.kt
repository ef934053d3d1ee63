package no.welmevex.app

import androidx.compose.runtime.Stable

/** A network chip: name, member count and distance to the nearest member. */
@Stable
data class CatNetworkChip(
    val name: String,
    val members: Int,
    /** Distance to the nearest member of this network, km. */
    val nearestKm: Double,
)
