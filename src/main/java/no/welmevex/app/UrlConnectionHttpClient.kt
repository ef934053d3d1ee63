package no.welmevex.app

import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The app's HTTP client for the online place search: one GET over [HttpURLConnection] on the IO
 * dispatcher with the request's headers. A 2xx answer gives its body as UTF-8 text; any other
 * status gives a failure with that code, and a connection that fails throws (the limiter turns
 * that into failure -1).
 */
object UrlConnectionHttpClient : OnlineHttpClient {
    private const val TIMEOUT_MS = 15_000

    override suspend fun execute(request: OnlineHttpRequest): OnlineHttpResult = withContext(Dispatchers.IO) {
        val conn = URL(request.url).openConnection() as HttpURLConnection
        try {
            conn.connectTimeout = TIMEOUT_MS
            conn.readTimeout = TIMEOUT_MS
            request.headers.forEach { (name, value) -> conn.setRequestProperty(name, value) }
            val code = conn.responseCode
            if (code in 200..299) {
                OnlineHttpResult.Ok(conn.inputStream.use { it.readBytes().toString(Charsets.UTF_8) })
            } else {
                OnlineHttpResult.Failure(code, conn.responseMessage.orEmpty())
            }
        } finally {
            conn.disconnect()
        }
    }
}
