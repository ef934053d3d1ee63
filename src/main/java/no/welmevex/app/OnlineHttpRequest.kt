/*
 * Carries the target URL and header pairs for one HTTP request.
 */
package no.welmevex.app

data class OnlineHttpRequest(
    val url: String,
    val headers: Map<String, String>,
)
