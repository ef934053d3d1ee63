package no.welmevex.app

import android.os.SystemClock
import uniffi.navi.datexRefreshJson

/**
 * One DATEX refresh shared by every caller of the session (map overlay, planner avoidance): a
 * call for the same route and server within [MIN_INTERVAL_MS] of the last answer gets that
 * answer again instead of asking the server, and concurrent callers wait for one request.
 */
object DatexSessionRefresh {
    const val MIN_INTERVAL_MS = 60_000L

    private var lastKey: String? = null
    private var lastAnswer: String? = null
    private var lastAtMs = 0L

    @Synchronized
    fun refreshShared(
        routeActive: Boolean,
        nodeHost: String,
        nodePort: UInt,
        routeJson: String,
        wifiOnly: Boolean,
        onWifi: Boolean,
        allowWfsFallback: Boolean,
        cacheDir: String,
    ): String {
        val key = "$routeActive|$nodeHost|$nodePort|$wifiOnly|$onWifi|${routeJson.hashCode()}"
        val now = SystemClock.elapsedRealtime()
        val cached = lastAnswer
        if (cached != null && key == lastKey && now - lastAtMs < MIN_INTERVAL_MS) return cached
        val answer = datexRefreshJson(
            enabled = routeActive,
            host = nodeHost,
            port = nodePort,
            routeLatLonJson = routeJson,
            wifiOnly = wifiOnly,
            onWifi = onWifi,
            useDiscoveryChain = allowWfsFallback,
            cacheDir = cacheDir,
        )
        lastKey = key
        lastAnswer = answer
        lastAtMs = now
        return answer
    }
}
