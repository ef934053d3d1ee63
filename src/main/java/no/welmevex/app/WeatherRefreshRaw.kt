/*
 * Fetches fresh weather JSON for a point. It forces a refresh, allows network access and excludes
 * loop cameras. Any failure returns "{}".
 */
package no.welmevex.app

import java.io.File
import uniffi.navi.weatherRefreshJson

suspend fun weatherRefreshRaw(dataDir: File, lat: Double, lon: Double): String =
    runCatching {
        weatherRefreshJson(
            dataDir = dataDir.absolutePath,
            lat = lat,
            lon = lon,
            force = true,
            allowNetwork = true,
            includeLoopCameras = false,
        )
    }.getOrElse { "{}" }
