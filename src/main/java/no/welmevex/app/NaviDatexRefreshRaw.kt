/*
 * Runs the shared DATEX refresh for an active route and returns its JSON; any thrown exception is
 * logged, then replaced by a disabled overlay JSON with empty lists and data_source none.
 */
package no.welmevex.app

import android.util.Log
import androidx.compose.runtime.MutableState
import org.json.JSONObject

/** DATEX refresh; on failure returns an empty overlay carrying the exception as warning. */
internal suspend fun refreshRaw(
    nodeHost: String,
    nodePort: Int,
    routeJson: String,
    onWifi: Boolean,
    cacheDir: String,
    datexWifiOnly: MutableState<Boolean>,
): String =
    runCatching {
        // The Wi-Fi-only flag is read from the state on every call, so a toggle applies at the
        // next refresh.
        DatexSessionRefresh.refreshShared(
            routeActive = true,
            nodeHost = nodeHost,
            nodePort = nodePort.toUInt(),
            routeJson = routeJson,
            wifiOnly = datexWifiOnly.value,
            onWifi = onWifi,
            allowWfsFallback = true,
            cacheDir = cacheDir,
        )
    }.onFailure { e ->
        Log.w("NaviDatex", "refresh failed: ${e.message}")
    }.getOrElse { e ->
        """{"overlay_enabled":false,"active":[],"inactive":[],"warning":${JSONObject.quote("exception:${e.message}")},"data_source":"none"}"""
    }
