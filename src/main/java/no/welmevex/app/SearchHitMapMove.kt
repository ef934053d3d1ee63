package no.welmevex.app

/** Map position and name for a search hit. */
data class SearchHitMapMove(
    val lat: Double,
    val lon: Double,
    val name: String,
)
