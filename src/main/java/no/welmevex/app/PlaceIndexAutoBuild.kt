package no.welmevex.app

import java.io.File

/**
 * Picks the next downloaded region whose search data is not ready, so the map tick builds the
 * place index region by region without being asked. A region whose build just failed waits
 * [RETRY_MS] before it is tried again.
 */
object PlaceIndexAutoBuild {
    const val RETRY_MS = 10L * 60 * 1000

    fun nextRegion(dataDir: File): String? =
        File(dataDir, PackRegionAvailability.PACKS_DIR).walkTopDown()
            .filter { it.isFile && it.name.endsWith(PackRegionAvailability.PBF_SUFFIX) }
            .map { PackRegionAvailability.normalize(it.relativeTo(File(dataDir, PackRegionAvailability.PACKS_DIR)).invariantSeparatorsPath) }
            .sorted()
            .firstOrNull { mayStart(dataDir, it) }

    fun mayStart(dataDir: File, region: String): Boolean {
        if (PlaceIndexReady.isReady(dataDir, region)) return false
        val failedAt = PlaceIndexBackground.lastFailureAt(region) ?: return true
        return System.currentTimeMillis() - failedAt >= RETRY_MS
    }
}
