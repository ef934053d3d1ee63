/*
 * Callers add jobs to a shared queue with enqueueJobLocked while holding [mutex], and drainQueue
 * then takes them one at a time. The worker flag stops a second drain from starting, and
 * releaseWorker must clear it before a later drain can run. Each job goes through runJob: an
 * optional HTTP download into the pack directory, then the hand-off. Progress is published through
 * concurrent fields: lastStatus and placeLine hold the current text, activePath the region being
 * worked, phases the last phase name per region, and usable the ids marked ready.
 */
package no.welmevex.app

import android.content.Context
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import uniffi.navi.ensurePlaceIndex
import uniffi.navi.pmtilesQueueRegion
import uniffi.navi.pmtilesRunJob

/**
 * The region download queue: one worker fetches each queued Geofabrik extract (resuming a
 * `.part` file with a range request), then hands off to the basemap tiles and the place index
 * ([handOffBasemapAndPlaceIndex]). Status lines are kept for the tools panel and the map tick.
 */
object RegionDownloadBackground {
    private const val TAG = "RegionDownloadBg"

    enum class Phase { Download, Basemap, PlaceIndex }

    data class Job(
        val url: String,
        val filename: String,
        val geofabrikPath: String,
        val startPhase: Phase,
        val packDirPath: String,
    )

    /**
     * Guards [queue], since ArrayDeque is not thread-safe; enqueueJobLocked relies on the caller
     * holding it.
     */
    val mutex = Mutex()
    val lastStatus = AtomicReference("")
    /**
     * When set, this directory replaces each job's packDirPath as the place the extract is
     * written.
     */
    val packDirOverride = AtomicReference<String?>(null)
    /**
     * When true, drainQueue starts a job only while NetworkUnmetered reports Wi-Fi or Ethernet.
     */
    val requireUnmeteredGate = AtomicBoolean(false)
    private val queue = ArrayDeque<Job>()
    private val worker = AtomicBoolean(false)
    private val activePath = AtomicReference("")
    private val placeLine = AtomicReference("")
    private val phases = ConcurrentHashMap<String, String>()
    /**
     * Normalized ids marked ready by markUsable; isUsable compares them through
     * regionIdsMatchForCatalog, not by plain equality.
     */
    private val usable = ConcurrentHashMap.newKeySet<String>()

    fun isRunning(): Boolean = worker.get()

    fun activeRegionPath(): String = activePath.get()

    fun uiLine(): String = lastStatus.get()

    fun placeIndexProgressLine(): String = placeLine.get()

    fun isUsable(rid: String): Boolean = usable.any { PackRegionAvailability.regionIdsMatchForCatalog(it, rid) }

    /** Queues [job] (caller holds [mutex]); a job for the region the user stands in goes first. */
    fun enqueueJobLocked(dataDir: File, job: Job, userLat: Double?, userLon: Double?) {
        // A region that is already waiting or being worked is not queued a second time.
        if (queue.any { it.geofabrikPath == job.geofabrikPath } || activePath.get() == job.geofabrikPath) return
        val here = if (userLat != null && userLon != null) RegionCoverage.suggestGeofabrikPath(userLat, userLon) else null
        // A job whose region matches the user's current country goes ahead of every waiting job.
        if (here != null && PackRegionAvailability.regionIdsMatchForCatalog(here, job.geofabrikPath)) queue.addFirst(job) else queue.addLast(job)
        Log.i(TAG, "queued ${job.geofabrikPath} (${queue.size} in queue) data=${dataDir.name}")
    }

    fun queueStatusLine(dataDir: File, path: String): String {
        // Blocks the calling thread until the mutex is free. Index 0 reads "(1 waiting)", and a
        // path not in the queue gets no count.
        val pos = runBlocking { mutex.withLock { queue.indexOfFirst { it.geofabrikPath == path } } }
        return "Queued: ${RegionCoverage.displayName(path)}" + if (pos >= 0) " (${pos + 1} waiting)" else ""
    }

    fun emitPhase(path: String, phase: String) {
        phases[path] = phase
        Log.i(TAG, "phase $path=$phase")
    }

    /** Runs queued jobs until the queue is empty; returns at once when another worker runs. */
    suspend fun drainQueue(context: Context, dataDir: File) {
        if (!worker.compareAndSet(false, true)) return
        while (true) {
            // Only the removal happens under the lock; the job runs outside it, so enqueueing
            // still works during a download.
            val job = mutex.withLock { queue.removeFirstOrNull() } ?: break
            if (requireUnmeteredGate.get() && !NetworkUnmetered.isWifiOrEthernet(context)) {
                lastStatus.set("Waiting for Wi-Fi: ${RegionCoverage.displayName(job.geofabrikPath)}")
                emitPhase(job.geofabrikPath, "waiting_wifi")
                // The job goes back to the front and the loop stops, so it is the first job when a
                // later drain runs on Wi-Fi.
                mutex.withLock { queue.addFirst(job) }
                break
            }
            runJob(context, dataDir, job)
        }
        activePath.set("")
    }

    private fun runJob(context: Context, dataDir: File, job: Job) {
        val path = job.geofabrikPath
        val name = RegionCoverage.displayName(path)
        // The directory is created first so that FileOutputStream can create the part file inside
        // it.
        val packDir = File(packDirOverride.get() ?: job.packDirPath).apply { mkdirs() }
        activePath.set(path)
        // A job that starts at Basemap or PlaceIndex skips the download and goes to the hand-off
        // with the file already in packDir.
        if (job.startPhase == Phase.Download) {
            emitPhase(path, "download")
            val error = download(job.url, File(packDir, job.filename), name)
            if (error != null) {
                lastStatus.set("Download failed for $name: $error")
                emitPhase(path, "failed")
                // A failed download ends this job without a hand-off, and the loop moves on to the
                // next job.
                return
            }
        }
        emitPhase(path, "handoff")
        handOffBasemapAndPlaceIndex(path, dataDir, context, packDir, job.filename)
    }

    /** Fetches [url] into [dest] through `<dest>.part`; null on success, else the reason. */
    private fun download(url: String, dest: File, name: String): String? {
        val part = File(dest.path + ".part")
        return try {
            val conn = URL(url).openConnection() as HttpURLConnection
            conn.connectTimeout = 15_000
            conn.readTimeout = 30_000
            // A part file that is not empty asks the server only for the bytes after it.
            if (part.length() > 0) conn.setRequestProperty("Range", "bytes=${part.length()}-")
            val code = conn.responseCode
            if (code != 200 && code != 206) return "HTTP $code".also { conn.disconnect() }
            // A 206 means the range was honoured, so bytes are appended; a 200 sends the whole
            // file, so the part is overwritten from zero.
            val append = code == 206
            // Content-Length counts only the bytes sent. With 40 MB already in the part and a 206
            // of 60 MB, total is 100 MB and progress starts at 40%. A missing length gives -1, and
            // the line then shows a byte count.
            val total = conn.getHeaderFieldLong("Content-Length", -1L).let { if (it < 0) -1L else it + if (append) part.length() else 0L }
            var done = if (append) part.length() else 0L
            conn.inputStream.use { input ->
                FileOutputStream(part, append).use { out ->
                    val buf = ByteArray(64 * 1024)
                    while (true) {
                        val n = input.read(buf)
                        if (n < 0) break
                        out.write(buf, 0, n)
                        done += n
                        lastStatus.set(if (total > 0) "Downloading $name ${done * 100 / total}%" else "Downloading $name ${formatBytes(done)}")
                    }
                }
            }
            // The file takes [dest]'s name only after the body has been read to its end.
            if (!part.renameTo(dest)) "could not move ${part.name}" else null
        } catch (e: IOException) {
            // Only an IOException becomes a reason string; one without a message reports its class
            // name.
            e.message ?: e.javaClass.simpleName
        }
    }

    /**
     * drainQueue sets this flag but never clears it, so until this runs every drainQueue call
     * returns at once.
     */
    fun releaseWorker() {
        worker.set(false)
    }

    fun downloadBasemapPmtiles(context: Context, dataDir: File, rid: String): Boolean {
        emitPhase(rid, "basemap")
        val job = pmtilesQueueRegion(dataDir.absolutePath, rid, null)
        // A blank job id or a status starting with "failed" means the region could not be queued.
        if (job.id.isBlank() || job.status.startsWith("failed")) return false
        val done = pmtilesRunJob(dataDir.absolutePath, job.id)
        if (done.status != "completed") return false
        // The region key from the native job is remembered, with rid used when the job gives none.
        MapHudPrefs.rememberDownloadedPmtilesRegion(context, done.regionKey.ifBlank { rid })
        return true
    }

    fun runPlaceIndexLocal(dataDir: File, packDir: File, filename: String, rid: String): Boolean {
        emitPhase(rid, "place_index")
        placeLine.set("Preparing search… ${RegionCoverage.displayName(rid)}")
        try {
            val report = ensurePlaceIndex(File(packDir, filename).absolutePath,
                File(dataDir, PlaceIndexStorage.DB_NAME).absolutePath, PackRegionAvailability.normalize(rid))
            // Success is judged only by whether the report text contains PASS.
            return report.contains("PASS")
        } finally {
            // The progress line is cleared even when ensurePlaceIndex throws.
            placeLine.set("")
        }
    }

    fun markUsable(rid: String) {
        usable += PackRegionAvailability.normalize(rid)
        lastStatus.set("Region ready: ${RegionCoverage.displayName(rid)}")
        emitPhase(rid, "ready")
    }
}
