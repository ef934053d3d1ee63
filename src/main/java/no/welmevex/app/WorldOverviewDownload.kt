package no.welmevex.app

import android.content.Context
import android.util.Log
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import uniffi.navi.pmtilesQueueRegion
import uniffi.navi.pmtilesRunJob

/** Fetches the low-zoom world overview tiles once, in the background, for the MapLibre map. */
object WorldOverviewDownload {
    private const val REGION = "world_overview"
    private val running = AtomicBoolean(false)

    fun ensure(context: Context) {
        val dataDir = NaviAppData.resolve(context)
        if (File(dataDir, "pmtiles/$REGION.pmtiles").isFile || !running.compareAndSet(false, true)) return
        Thread({
            runCatching {
                val job = pmtilesQueueRegion(dataDir.absolutePath, REGION, null)
                if (job.id.isNotBlank() && !job.status.startsWith("failed")) {
                    val done = pmtilesRunJob(dataDir.absolutePath, job.id)
                    Log.i("WorldOverview", "status=${done.status} local=${done.localPath}")
                }
            }.onFailure { Log.w("WorldOverview", "download failed", it) }
            running.set(false)
        }, "WorldOverview").apply { isDaemon = true }.start()
    }
}
