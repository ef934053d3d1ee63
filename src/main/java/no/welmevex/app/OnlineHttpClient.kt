/*
 * Suspending single-method HTTP abstraction returning either a response body or a failure.
 */
package no.welmevex.app

fun interface OnlineHttpClient {
    suspend fun execute(request: OnlineHttpRequest): OnlineHttpResult
}
