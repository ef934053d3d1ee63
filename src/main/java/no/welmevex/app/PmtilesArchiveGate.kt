package no.welmevex.app

import android.util.Log
import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder
import uniffi.navi.FfiPmtilesJob
import uniffi.navi.pmtilesListJobs

/**
 * Decides which downloaded PMTiles archives the map may mount: finished jobs whose archive is on
 * disk, which cover a point by the job's bounds or, when the job has none, by the bounds in the
 * archive's own header, and whose header tells a vector basemap from elevation tiles. It also
 * records which archive the map shows.
 */
object PmtilesArchiveGate {
    private const val TAG = "PmtilesArchiveGate"

    /** The marker file naming the archive the map last showed. */
    const val SHOWN_MARKER = "pmtiles-shown.txt"

    private const val HEADER_BYTES = 127

    /** The finished jobs whose archive file exists, in the native job store's order. */
    fun finishedJobs(dataDir: File): List<FfiPmtilesJob> =
        runCatching { pmtilesListJobs(dataDir.absolutePath) }
            .onFailure { Log.w(TAG, "pmtiles jobs not listed: ${it.message}") }
            .getOrDefault(emptyList())
            .filter { it.status == "completed" && it.localPath.isNotBlank() && File(it.localPath).isFile }

    /** True for an elevation archive (raster tiles), false for a vector basemap. */
    fun isElevation(job: FfiPmtilesJob): Boolean =
        header(File(job.localPath))?.let { it.get(99).toInt() in 2..5 } ?: false

    /** True when (lat, lon) lies within the job's bounds, or the archive header's when it has none. */
    fun covers(job: FfiPmtilesJob, lat: Double, lon: Double): Boolean {
        val bounds = jobBounds(job) ?: headerBounds(File(job.localPath)) ?: return false
        return lat >= bounds[0] && lat <= bounds[2] && lon >= bounds[1] && lon <= bounds[3]
    }

    private fun jobBounds(job: FfiPmtilesJob): DoubleArray? {
        val minLat = job.minLat ?: return null
        val minLon = job.minLon ?: return null
        val maxLat = job.maxLat ?: return null
        val maxLon = job.maxLon ?: return null
        return doubleArrayOf(minLat, minLon, maxLat, maxLon)
    }

    /**
     * The bounds of a PMTiles v3 archive as [minLat, minLon, maxLat, maxLon], read from its
     * 127-byte header (E7 longitudes and latitudes at offset 102); null when it is no such file.
     */
    fun headerBounds(file: File): DoubleArray? {
        val buf = header(file) ?: return null
        val minLon = buf.getInt(102) / 1e7
        val minLat = buf.getInt(106) / 1e7
        val maxLon = buf.getInt(110) / 1e7
        val maxLat = buf.getInt(114) / 1e7
        return doubleArrayOf(minLat, minLon, maxLat, maxLon)
    }

    /** The 127-byte PMTiles v3 header (tile type at offset 99), or null for any other file. */
    private fun header(file: File): ByteBuffer? =
        runCatching {
            val header = ByteArray(HEADER_BYTES)
            RandomAccessFile(file, "r").use { it.readFully(header) }
            if (String(header, 0, 7, Charsets.US_ASCII) != "PMTiles" || header[7].toInt() != 3) {
                return@runCatching null
            }
            ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN)
        }.getOrNull()

    /** Records [localPath] as the archive shown (blank when the map shows none). */
    fun writeShownMarker(dataDir: File, localPath: String?) {
        runCatching {
            dataDir.mkdirs()
            File(dataDir, SHOWN_MARKER).writeText(localPath.orEmpty())
        }.onFailure { Log.w(TAG, "shown marker not written: ${it.message}") }
    }
}
