package no.welmevex.app

import java.io.File
import uniffi.navi.indexedMapsStatus

/**
 * Returns false only when a region PBF file exists and its indexed maps report "ready";
 * true otherwise, including when the status lookup fails.
 */
suspend fun startRerouteExists(dataDir: File): Boolean {
    val pbf = resolveRegionPbf(dataDir) ?: return true
    if (!pbf.isFile) return true
    val status = runCatching {
        // Whitespace is trimmed so a status with a trailing newline still matches "ready".
        indexedMapsStatus(pbf.absolutePath, dataDir.absolutePath).trim()
    }.getOrDefault("missing")
    return status != "ready"
}
