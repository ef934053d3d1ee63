package no.welmevex.app

import android.database.sqlite.SQLiteDatabase
import android.util.Log
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import uniffi.navi.placeIndexHasEntries

/**
 * Integrity of the place index: read-only queries, the per-region "intact" test, and WAL
 * recovery at start. A database that fails its check after the WAL is replayed is moved aside,
 * and the regions it held are queued for a rebuild notice.
 */
object PlaceIndexIntact {
    private const val TAG = "PlaceIndexIntact"
    private val rebuildRegions = CopyOnWriteArrayList<String>()

    /** Rows of [sql] as strings, or null when the file is missing. Values go in [args]. */
    fun readRows(file: File, sql: String, vararg args: String): List<List<String>>? {
        if (!file.isFile) return null
        return SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            db.rawQuery(sql, args).use { c ->
                val rows = mutableListOf<List<String>>()
                while (c.moveToNext()) rows += (0 until c.columnCount).map { c.getString(it) ?: "" }
                rows
            }
        }
    }

    /** Ready stamp present, no older than the region's extract (an applied update), and the index holds entries. */
    fun isIntact(dataDir: File, region: String): Boolean =
        PlaceIndexReady.isReady(dataDir, region) &&
            PlaceIndexReady.readyAt(dataDir, region) >= (PackRegionAvailability.resolvePbfForRegion(dataDir, region)?.lastModified() ?: 0L) &&
            runCatching { placeIndexHasEntries(File(dataDir, PlaceIndexStorage.DB_NAME).absolutePath) }.getOrDefault(false)

    /** Replays a left-over WAL; quarantines the database when it then fails quick_check. */
    fun recoverBeforeOpen(dataDir: File) {
        val db = File(dataDir, PlaceIndexStorage.DB_NAME)
        val wal = File(dataDir, PlaceIndexStorage.DB_NAME + "-wal")
        if (!db.isFile || !wal.isFile) return
        val check = runCatching {
            // No error handler: the default one deletes a corrupt file, which is moved aside below.
            SQLiteDatabase.openDatabase(db.path, null, SQLiteDatabase.OPEN_READWRITE) {}.use { d ->
                val ok = d.rawQuery("PRAGMA quick_check", null).use { c -> if (c.moveToFirst()) c.getString(0) else "" }
                if (ok == "ok") d.rawQuery("PRAGMA wal_checkpoint(TRUNCATE)", null).use { it.moveToFirst() }
                ok
            }
        }.getOrElse { it.message ?: "unreadable" }
        if (check == "ok") return
        val regions = PlaceIndexReady.readyRegions(dataDir)
        regions.forEach { PlaceIndexReady.clearReadyStampOnly(dataDir, it) }
        val stamp = System.currentTimeMillis()
        for (suffix in listOf("", "-wal", "-shm")) {
            File(dataDir, PlaceIndexStorage.DB_NAME + suffix).takeIf { it.exists() }
                ?.renameTo(File(dataDir, PlaceIndexStorage.DB_NAME + suffix + ".quarantine-$stamp"))
        }
        rebuildRegions.addAll(regions)
        Log.w(TAG, "quarantined place index ($check); rebuild $regions")
    }

    fun takeRebuildNoticeRegions(): List<String> =
        rebuildRegions.toList().also { rebuildRegions.removeAll(it.toSet()) }
}
