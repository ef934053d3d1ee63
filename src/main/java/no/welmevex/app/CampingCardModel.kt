package no.welmevex.app

/**
 * One overnight suggestion on the camping sheet: where it is, how good a spot it is, how far
 * from the route, and whether the user chose it for tonight.
 */
data class CampingCardModel(
    val id: String,
    val name: String,
    val lat: Double,
    val lon: Double,
    val tier: CampingTier,
    val distanceKm: Double,
    val campedTonight: Boolean = false,
)
