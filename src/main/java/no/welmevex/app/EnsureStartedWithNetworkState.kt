/*
 * Builds a download job for a region on the IO dispatcher and either queues it behind an active
 * download or queues it and drains the queue itself. Enqueueing always happens under the shared
 * mutex. In drain mode, packDirOverride, requireUnmeteredGate and the worker are reset once
 * draining ends.
 */
package no.welmevex.app

import android.content.Context
import android.os.Process
import android.util.Log

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/** Queues a background download; when [startDrain] is set, also drains the queue and releases the worker after. */
internal suspend fun RegionDownloadBackground.ensureStartedWithNetworkState(
    geofabrikPath: String,
    url: String,
    filename: String,
    startPhase: RegionDownloadBackground.Phase,
    packDirPath: String,
    startDrain: Boolean,
    dataDir: File,
    context: Context?,
    userLat: Double? = null,
    userLon: Double? = null,
) = withContext(Dispatchers.IO) {
    runCatching { Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND) }
    // The canonical path is computed once so the job, the status line and the "queued" phase event
    // all use the same key.
    val path = GeofabrikDownloadCatalog.canonicalizePath(geofabrikPath)
    val job =
        RegionDownloadBackground.Job(
            url = url,
            filename = filename,
            geofabrikPath = path,
            startPhase = startPhase,
            packDirPath = packDirPath,
        )
    // Only drain mode resets shared state and releases the worker; the queued branch leaves the
    // active drainer untouched.
    if (startDrain) {
        try {
            mutex.withLock {
                enqueueJobLocked(dataDir, job, userLat, userLon)
            }
            // Without a Context the job stays in the queue, but nothing drains it during this
            // call.
            if (context != null) {
                drainQueue(context, dataDir)
            } else {
                Log.e("RegionDownloadBg", "ensureStarted drain skipped: null Context")
            }
        } finally {
            // The finally block also runs when enqueueing or draining throws, so every exit from
            // drain mode clears these values.
            packDirOverride.set(null)
            requireUnmeteredGate.set(false)
            releaseWorker()
        }
        return@withContext
    }
    mutex.withLock {
        enqueueJobLocked(dataDir, job, userLat, userLon)
    }
    Log.i("RegionDownloadBg", "queued behind active download path=$path")
    lastStatus.set(queueStatusLine(dataDir, path))
    emitPhase(path, "queued")
}
