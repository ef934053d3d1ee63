package no.welmevex.app

import android.util.Log
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicReference
import uniffi.navi.ensurePlaceIndex

/**
 * Builds one region's place index at a time on a background thread; a PASS report marks the
 * region ready for search (the stamp sits beside the index file).
 */
object PlaceIndexBackground {
    private const val TAG = "PlaceIndexBg"
    private val active = AtomicReference<String?>(null)
    private val status = AtomicReference("idle")
    private val finished = AtomicReference<String?>(null)
    private val failures = ConcurrentHashMap<String, Long>()

    fun isRunning(): Boolean = active.get() != null

    fun activeRegionId(): String? = active.get()

    fun statusLine(): String = status.get()

    /** The last build's final line ("Region ready: …"), once: the job that wrote it no longer runs. */
    fun takeFinishedLine(): String? = finished.getAndSet(null)

    fun lastFailureAt(region: String): Long? = failures[PackRegionAvailability.normalize(region)]

    /** Starts building [region] from [pbf] into [out]; does nothing while another build runs. */
    fun ensureStarted(pbf: File, out: File, region: String) {
        val id = PackRegionAvailability.normalize(region)
        if (!active.compareAndSet(null, id)) return
        val name = RegionCoverage.displayName(id)
        status.set("Preparing search… $name")
        Thread({
            val report = runCatching { ensurePlaceIndex(pbf.absolutePath, out.absolutePath, id) }
                .getOrElse { "FAIL: ${it.message}" }
            if (report.contains("PASS")) {
                out.parentFile?.let { PlaceIndexReady.markReady(it, id) }
                failures.remove(id)
                status.set("Region ready: $name")
            } else {
                failures[id] = System.currentTimeMillis()
                status.set("Search data error for $name")
            }
            Log.i(TAG, "place index $id: $report")
            finished.set(status.get())
            active.set(null)
        }, "PlaceIndexBg").apply { isDaemon = true }.start()
    }
}
