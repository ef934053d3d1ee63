package no.welmevex.app

import android.content.Context
import android.util.Log
import java.io.File
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import uniffi.navi.corridorSkeletonProgressSnapshot
import uniffi.navi.foregroundPlanActive

/**
 * Pack work that waits for the app to be idle (no route plan running): queued place-index
 * builds, then compaction of the place index when it is due. Jobs only run once [executeJobs]
 * is set; until then offers just queue.
 */
object IdlePackJobs {
    private const val TAG = "IdlePackJobs"

    private data class PlaceIndexJob(val pbf: File, val db: File, val region: String)

    @Volatile
    @JvmField
    var executeJobs: Boolean = false
    private val queue = ConcurrentLinkedQueue<PlaceIndexJob>()
    private val context = AtomicReference<Context?>(null)
    private val compacting = AtomicBoolean(false)

    fun setExecuteJobs(execute: Boolean) {
        executeJobs = execute
    }

    fun attachContext(context: Context) {
        this.context.set(context.applicationContext)
    }

    fun isRunning(): Boolean = PlaceIndexBackground.isRunning() || compacting.get()

    /** Whether the native corridor-skeleton build is still at work. */
    fun skeletonPending(): Boolean = runCatching { corridorSkeletonProgressSnapshot().running }.getOrDefault(false)

    fun offerPlaceIndex(pbf: File, db: File, region: String) {
        queue.add(PlaceIndexJob(pbf, db, region))
        onAppIdle()
    }

    /** Starts the next queued job when jobs may run and nothing else is building. */
    fun onAppIdle() {
        if (!executeJobs || PlaceIndexBackground.isRunning() || compacting.get()) return
        val job = queue.poll()
        if (job != null) {
            Log.i(TAG, "run place index region=${job.region} pbf=${job.pbf.name}")
            PlaceIndexBackground.ensureStarted(job.pbf, job.db, job.region)
            return
        }
        val dir = context.get()?.let { PlaceIndexStorage.indexDir(it) } ?: return
        if (!PlaceIndexCompact.shouldOffer(dir) || !compacting.compareAndSet(false, true)) return
        Thread({
            // A foreground plan or a place-index build makes the pass give up; it is offered again later.
            val outcome = PlaceIndexCompact.run(dir, PlaceIndexCompact.androidEnv {
                when {
                    runCatching { foregroundPlanActive() }.getOrDefault(false) -> PlaceIndexCompact.AbortReason.PLAN
                    PlaceIndexBackground.isRunning() -> PlaceIndexCompact.AbortReason.INDEX_BUILD
                    else -> null
                }
            })
            Log.i(TAG, "place index compaction: $outcome")
            compacting.set(false)
        }, "PlaceIndexCompact").apply { isDaemon = true }.start()
    }

    fun onPlanEnded() = onAppIdle()
}
