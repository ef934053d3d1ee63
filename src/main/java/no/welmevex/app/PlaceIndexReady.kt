package no.welmevex.app

import android.database.sqlite.SQLiteDatabase
import android.util.Log
import java.io.File
import uniffi.navi.PlaceHit

/**
 * Per-region "search ready" stamps (`place_index_ready/<region>.ready` in the index dir).
 * Search only shows hits from stamped regions, so a half-built region never answers.
 */
object PlaceIndexReady {
    private const val TAG = "PlaceIndexReady"

    private fun stamp(dir: File, region: String): File =
        File(dir, "place_index_ready/${PackRegionAvailability.normalize(region).replace('/', '_')}.ready")

    fun isReady(dir: File, region: String): Boolean =
        PackRegionAvailability.normalize(region).isNotEmpty() && stamp(dir, region).isFile

    /** When [region] was last marked ready (0 when it is not). */
    fun readyAt(dir: File, region: String): Long = stamp(dir, region).lastModified()

    fun markReady(dir: File, region: String) {
        if (PackRegionAvailability.normalize(region).isEmpty()) return
        val f = stamp(dir, region)
        f.parentFile?.mkdirs()
        f.writeText(System.currentTimeMillis().toString())
    }

    fun clearReadyStampOnly(dir: File, region: String) {
        stamp(dir, region).delete()
    }

    /** Drops the stamp and the region's rows from the index, so it is built again from scratch. */
    fun clearReady(dir: File, region: String) {
        clearReadyStampOnly(dir, region)
        val db = File(dir, PlaceIndexStorage.DB_NAME)
        if (!db.isFile) return
        runCatching {
            SQLiteDatabase.openDatabase(db.path, null, SQLiteDatabase.OPEN_READWRITE).use {
                it.delete("name_entries", "region_id = ?", arrayOf(PackRegionAvailability.normalize(region)))
            }
        }.onFailure { Log.w(TAG, "clear rows $region: ${it.message}") }
    }

    fun readyRegions(dir: File): List<String> =
        File(dir, "place_index_ready").listFiles { f -> f.name.endsWith(".ready") }
            ?.map { it.name.removeSuffix(".ready").replace('_', '/') }.orEmpty()

    /** Hits of regions that are ready; hits that name no region are kept. */
    fun filterHitsToReadyRegions(dir: File, hits: List<PlaceHit>): List<PlaceHit> {
        val ready = readyRegions(dir)
        return hits.filter { h ->
            h.regionId.isBlank() || ready.any { PackRegionAvailability.regionIdsMatchForCatalog(it, h.regionId) }
        }
    }
}
