package no.welmevex.app

import android.content.Context
import android.util.Log
import java.util.concurrent.atomic.AtomicBoolean
import uniffi.navi.pmtilesQueueWorldOverview
import uniffi.navi.pmtilesRunJob

/** Fetches the low-zoom world overview tiles once, in the background, for the MapLibre map. */
object WorldOverviewDownload {
    private val running = AtomicBoolean(false)

    fun ensure(context: Context) {
        val dataDir = NaviAppData.resolve(context)
        if (!running.compareAndSet(false, true)) return
        Thread({
            runCatching {
                val job = pmtilesQueueWorldOverview(dataDir.absolutePath, null)
                // A finished archive comes back as the completed job; only a new or unfinished one runs.
                if (job.id.isNotBlank() && job.status != "completed" && !job.status.startsWith("failed")) {
                    val done = pmtilesRunJob(dataDir.absolutePath, job.id)
                    Log.i("WorldOverview", "status=${done.status} local=${done.localPath}")
                }
            }.onFailure { Log.w("WorldOverview", "download failed", it) }
            running.set(false)
        }, "WorldOverview").apply { isDaemon = true }.start()
    }
}
