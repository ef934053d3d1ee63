/*
 * HTTP outcome: a response body, or an error code with optional message.
 */
package no.welmevex.app

sealed class OnlineHttpResult {
    data class Ok(val body: String) : OnlineHttpResult()

    data class Failure(
        val code: Int,
        val message: String = "",
    ) : OnlineHttpResult()
}
