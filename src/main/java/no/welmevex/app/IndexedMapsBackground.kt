package no.welmevex.app

import android.util.Log
import java.io.File
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import uniffi.navi.ensureIndexedMaps
import uniffi.navi.indexedMapsStatus

/**
 * Prepares a region's indexed (routing) maps in the background, one extract at a time, in the
 * given scope or on its own thread; the tick and the tools show "Preparing maps (background)…"
 * meanwhile.
 */
object IndexedMapsBackground {
    private const val TAG = "IndexedMapsBg"
    private val active = AtomicReference<String?>(null)

    fun isRunning(): Boolean = active.get() != null

    fun ensureStarted(
        pbf: File,
        dataDir: File,
        elevationDir: File?,
        geofabrikPath: String?,
        scope: CoroutineScope? = null,
    ) {
        if (!pbf.isFile || status(pbf, dataDir) == "ready" || !active.compareAndSet(null, pbf.absolutePath)) return
        val work = {
            val report = runCatching {
                ensureIndexedMaps(pbf.absolutePath, dataDir.absolutePath, elevationDir?.absolutePath.orEmpty(),
                    geofabrikPath.orEmpty(), false)
            }.getOrElse { "FAIL: ${it.message}" }
            Log.i(TAG, "${pbf.name}: $report")
            active.set(null)
        }
        if (scope != null) scope.launch(Dispatchers.IO) { work() } else Thread(work, "IndexedMapsBg").apply { isDaemon = true }.start()
    }

    private fun status(pbf: File, dataDir: File): String =
        runCatching { indexedMapsStatus(pbf.absolutePath, dataDir.absolutePath).trim() }.getOrDefault("missing")

    /** Blank once the maps of [pbf] are ready, else "Preparing maps (background)… <status>". */
    fun uiLine(pbf: File, dataDir: File): String {
        val s = status(pbf, dataDir)
        return if (s == "ready") "" else "Preparing maps (background)… $s"
    }
}
