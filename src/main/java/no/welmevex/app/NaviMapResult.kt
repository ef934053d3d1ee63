package no.welmevex.app

import java.io.File

import uniffi.navi.indexedMapsStatus

// True unless the region extract exists and its index reports "ready".
internal suspend fun naviMapResult(pbf: File?, dataDir: File): Boolean {
    val zip = pbf ?: resolveRegionPbf(dataDir)
    if (zip == null || !zip.isFile) return true
    // A failing status call counts as "missing", so the result is true.
    val status = runCatching { indexedMapsStatus(zip.absolutePath, dataDir.absolutePath).trim() }
        .getOrElse { "missing" }
    return status != "ready"
}
