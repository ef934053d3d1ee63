package no.welmevex.app

import android.content.Context
import java.io.File

/**
 * What offline data is on the device and what is broken: region extracts and map tile
 * archives, with empty files and unfinished downloads (`.part`) reported as problems.
 */
object OfflineDataIntegrity {
    data class Report(val regions: List<String>, val tileArchives: List<String>, val problems: List<String>)

    fun inspect(context: Context, dataDir: File): Report {
        val packs = listOf(File(dataDir, PackRegionAvailability.PACKS_DIR), LongTripPackStorage.packDownloadDir(context))
            .distinctBy { it.absolutePath }
        val files = (packs + File(dataDir, "pmtiles")).flatMap { root -> root.walkTopDown().filter { it.isFile }.toList() }
        val regions = files.filter { it.name.endsWith(PackRegionAvailability.PBF_SUFFIX) && it.length() > 0 }
            .map { PackRegionAvailability.normalize(it.name) }.sorted()
        val tiles = files.filter { it.name.endsWith(".pmtiles") && it.length() > 0 }.map { it.nameWithoutExtension }.sorted()
        val problems = files.filter { it.length() == 0L && !it.name.startsWith(".") }.map { "empty: ${it.name}" } +
            files.filter { it.name.endsWith(".part") }.map { "unfinished: ${it.name}" }
        return Report(regions, tiles, problems)
    }
}
