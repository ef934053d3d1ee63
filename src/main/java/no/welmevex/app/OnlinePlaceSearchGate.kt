/*
 * Decides whether an online place search may be sent, and builds Nominatim search and
 * reverse-geocoding URLs. Both builders strip whitespace and trailing slashes from the base URL,
 * and return an empty string when the base or query is unusable.
 */
package no.welmevex.app

import java.net.URLEncoder

const val NAVI_PROJECT_PAGE: String = "https://navi-project.example/Navi"

const val OSM_PLACE_SEARCH_ATTRIBUTION: String = "Data © OpenStreetMap contributors"

fun shouldSendOnlinePlaceSearch(config: OnlinePlaceSearchConfig): Boolean =
    config.enabled && config.explicitSubmit && config.baseUrl.trim().isNotEmpty()

/** User agent for place search HTTP requests. */
fun naviOnlinePlaceSearchUserAgent(versionName: String): String =
    "Navi/${versionName.trim().ifBlank { "0" }} (${NAVI_PROJECT_PAGE})"

fun normalizeNominatimBaseUrl(raw: String): String = raw.trim().trimEnd('/')

fun nominatimSearchUrl(
    baseUrl: String,
    query: String,
    limit: Int,
    countryIso: String? = null,
): String {
    val base = normalizeNominatimBaseUrl(baseUrl)
    if (base.isEmpty() || query.isBlank()) return ""
    // Form-encodes the query, so spaces become '+' and an '&' in the query cannot split
    // parameters.
    val enc = URLEncoder.encode(query, "UTF-8")
    // The country filter is kept only when it is exactly two letters: " NO " becomes "no", while
    // "NOR" adds no countrycodes parameter.
    val cc = countryIso?.trim()?.lowercase()?.takeIf { it.length == 2 }
    return "$base/search?q=$enc&format=jsonv2&limit=$limit&addressdetails=1${cc?.let { "&countrycodes=$it" } ?: ""}"
}

fun nominatimReverseUrl(baseUrl: String, lat: Double, lon: Double): String {
    val base = normalizeNominatimBaseUrl(baseUrl)
    if (base.isEmpty()) return ""
    return "$base/reverse?lat=$lat&lon=$lon&format=jsonv2&addressdetails=1&zoom=18"
}
