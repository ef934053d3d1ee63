/*
 * Holds one weather-map tick's counts, zoom and raw JSON; every field has a default, so a bare
 * instance is zeros with an empty JSON object.
 */
package no.welmevex.app

data class WeatherMapTickResult(
    val visibleCities: Int = 0,
    val kept: Int = 0,
    val fetches: Int = 0,
    val symbolCount: Int = 0,
    val zoom: Double = 0.0,
    val rawJson: String = "{}",
)
