package no.welmevex.app

/** Weather state shown on the map HUD. */
data class WeatherHudState(
    val active: Boolean = false,
    val iconSlug: String = "",
    val tempC: Double? = null,
    val summary: String = "",
    val fetchedAtUnix: Long? = null,
    val nextFetchUnix: Long? = null,
    val providerDiag: String = "",
)
