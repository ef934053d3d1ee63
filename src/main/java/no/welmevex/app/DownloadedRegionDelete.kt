/*
 * Region deletion works in one order: blockReason refuses while the region is downloading, being
 * indexed or on the active long trip, or when nothing is on disk; delete then sums the sizes
 * through measureBytes before removing anything, since nothing can be measured once gone.
 * regionFiles is the single list of files that both measuring and deleting use.
 */
package no.welmevex.app

import android.content.Context
import java.io.File

/**
 * Deleting a downloaded region: its extract and every file built from it (graphs, skeletons,
 * tile archive, routing-graph caches), its ready stamp and its place-index rows. A region that is being
 * downloaded, indexed or used by the active long trip is not deleted.
 */
object DownloadedRegionDelete {
    data class Result(val ok: Boolean, val message: String, val bytesFreed: Long)

    private fun regionFiles(dataDir: File, packDirs: List<File>, path: String): List<File> {
        val id = PackRegionAvailability.normalize(path)
        if (id.isEmpty()) return emptyList()
        /**
         * For id "europe/norway" the stem is "norway-latest", and every "norway-latest.*" file
         * beside root/europe/norway in each pack root counts as built from it.
         */
        val stem = id.substringAfterLast('/') + "-latest"
        /**
         * distinctBy stops a pack root being scanned twice when the download directory is the same
         * as dataDir's packs directory.
         */
        val packs = (packDirs + File(dataDir, PackRegionAvailability.PACKS_DIR)).distinctBy { it.absolutePath }
        val built = packs.flatMap { root ->
            File(root, id).parentFile?.listFiles { f -> f.name.startsWith("$stem.") }
                ?.toList().orEmpty()
        }
        /**
         * Slashes become dashes, so "europe/norway" maps to pmtiles/europe-norway.pmtiles; it is
         * added unchecked and dropped below if absent.
         */
        val tiles = File(dataDir, "pmtiles/${id.replace('/', '-')}.pmtiles")
        val caches = dataDir.listFiles { f -> f.name.startsWith("graph-cache-$stem.") }?.toList().orEmpty()
        return (built + tiles + caches).filter { it.exists() }.distinctBy { it.absolutePath }
    }

    /**
     * walkTopDown also counts the files inside entries that are directories, not just top-level
     * files.
     */
    fun measureBytes(context: Context, dataDir: File, path: String): Long =
        regionFiles(dataDir, listOf(LongTripPackStorage.packDownloadDir(context)), path)
            .sumOf { f -> f.walkTopDown().filter { it.isFile }.sumOf { it.length() } }

    /** Why [path] can't be deleted now, or null when it can. */
    fun blockReason(path: String, dataDir: File, packDirs: List<File>): String? {
        val id = PackRegionAvailability.normalize(path)
        val name = RegionCoverage.displayName(id)
        fun busy(other: String?) = PackRegionAvailability.regionIdsMatchForCatalog(other, id)
        return when {
            id.isEmpty() -> "Select a region first."
            (RegionDownloadBackground.isRunning() && busy(RegionDownloadBackground.activeRegionPath())) ||
                (MwmMapDownloader.isRunning() && busy(MwmMapDownloader.activeGeofabrikPath())) ->
                "$name is downloading. Wait for it to finish or cancel it first."
            PlaceIndexBackground.isRunning() && busy(PlaceIndexBackground.activeRegionId()) ->
                "Search for $name is being prepared. Try again when it is ready."
            // The whole long-trip region list is checked, so one match anywhere in it blocks the
            // delete.
            LongTripCoordinator.currentPlan()?.regionsInOrder?.any { busy(it) } == true ->
                "$name is part of the active long trip."
            regionFiles(dataDir, packDirs, id).isEmpty() -> "Nothing downloaded for $name."
            else -> null
        }
    }

    fun delete(context: Context, dataDir: File, path: String): Result {
        val packDirs = listOf(LongTripPackStorage.packDownloadDir(context))
        blockReason(path, dataDir, packDirs)?.let { return Result(false, it, 0L) }
        val id = PackRegionAvailability.normalize(path)
        val bytes = measureBytes(context, dataDir, id)
        // Each deletion is attempted even after one fails, and the ones that return false are kept
        // for the message.
        val failed = regionFiles(dataDir, packDirs, id).filterNot { it.deleteRecursively() }
        // The ready stamp is cleared even when some files could not be deleted.
        PlaceIndexReady.clearReady(dataDir, id)
        runCatching { InstalledMaps.refresh(context) }
        val name = RegionCoverage.displayName(id)
        return if (failed.isEmpty()) {
            Result(true, "Deleted $name (${formatBytes(bytes)} freed).", bytes)
        } else {
            Result(false, "Could not delete ${failed.joinToString { it.name }} of $name.",
                bytes - failed.sumOf { it.length() })
        }
    }
}
