/*
 * Throttles online place lookups through an OnlineHttpClient: a cached body returns at once,
 * otherwise the call waits out the spacing since the last sent request and gives up if a newer
 * call started meanwhile. Limiter state is guarded by one Mutex, the recorded list by
 * synchronized.
 */
package no.welmevex.app

import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Begrenser søk på nett: minst [minIntervalMs] mellom hver forespørsel, en LRU-cache med svar, og
 * generasjon (en ny forespørsel erstatter en som fortsatt venter).
 */
internal class OnlinePlaceSearchLimiter(
    private val minIntervalMs: Long = 1_000L,
    private val cacheLimit: Int = 16,
    private val clockMs: () -> Long = { System.currentTimeMillis() },
    private val wait: suspend (Long) -> Unit = { delay(it) },
) {
    private var lastStartMs = 0L
    private var generation = 0
    private val mutex = Mutex()
    // Access order (true) makes reads refresh entries, so the eviction check drops the least
    // recently used entry, e.g. the 17th insert with limit 16.
    private val cache = object : LinkedHashMap<String, String>(16, 0.75f, true) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, String>?): Boolean =
            size > cacheLimit
    }

    private val recorded = mutableListOf<OnlineHttpRequest>()

    fun recordedRequests(): List<OnlineHttpRequest> = synchronized(recorded) { recorded.toList() }

    fun resetForTests() {
        lastStartMs = 0L
        generation = 0
        cache.clear()
        synchronized(recorded) { recorded.clear() }
    }

    suspend fun get(
        cacheKey: String,
        request: OnlineHttpRequest,
        client: OnlineHttpClient,
    ): OnlineHttpResult {
        mutex.withLock {
            cache[cacheKey]?.let { return OnlineHttpResult.Ok(it) }
        }
        val myGeneration = mutex.withLock { ++generation }
        // Example: interval 1000, last start 5000, now 5300 gives 700; an already elapsed interval
        // clamps to 0.
        val waitMs = mutex.withLock { (minIntervalMs - (clockMs() - lastStartMs)).coerceAtLeast(0L) }
        if (waitMs > 0L) {
            wait(waitMs)
        }
        // A newer get bumped generation during the wait, so this one yields with code 0.
        if (mutex.withLock { myGeneration != generation }) {
            return OnlineHttpResult.Failure(0, "replaced")
        }
        mutex.withLock {
            // Rechecked because another call may have cached this key while this one waited.
            cache[cacheKey]?.let { return OnlineHttpResult.Ok(it) }
            lastStartMs = clockMs()
        }
        synchronized(recorded) { recorded.add(request) }
        val result = try {
            client.execute(request)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            OnlineHttpResult.Failure(-1, e.message ?: "error")
        }
        // Only successes are cached, so failures are retried.
        if (result is OnlineHttpResult.Ok) {
            mutex.withLock {
                cache[cacheKey] = result.body
            }
        }
        return result
    }
}
