/*
 * Switches, server base URL and user agent that govern online place-search requests.
 */
package no.welmevex.app

data class OnlinePlaceSearchConfig(
    val enabled: Boolean,
    val baseUrl: String,
    val userAgent: String,
    val explicitSubmit: Boolean,
)
