package no.welmevex.app

import android.util.Log
import java.io.File
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import uniffi.navi.indexedMapsStatus

/**
 * Follows the native build of a region's indexed (routing) maps until it reports "ready", so
 * the tick and the tools can show "Preparing maps (background)…" meanwhile. One region at a
 * time; it runs in the given scope, or on its own thread.
 */
object IndexedMapsBackground {
    private const val TAG = "IndexedMapsBg"
    private const val POLL_MS = 2_000L
    private const val MAX_POLLS = 900
    private val active = AtomicReference<String?>(null)

    fun isRunning(): Boolean = active.get() != null

    fun ensureStarted(
        pbf: File,
        dataDir: File,
        elevationDir: File?,
        geofabrikPath: String?,
        scope: CoroutineScope? = null,
    ) {
        if (!pbf.isFile || !active.compareAndSet(null, pbf.absolutePath)) return
        Log.i(TAG, "follow ${pbf.name} region=$geofabrikPath elevation=${elevationDir?.name}")
        val work: suspend () -> Unit = {
            try {
                var polls = 0
                while (polls++ < MAX_POLLS && status(pbf, dataDir) != "ready") delay(POLL_MS)
            } finally {
                active.set(null)
            }
        }
        if (scope != null) {
            scope.launch(Dispatchers.IO) { work() }
        } else {
            Thread({ runBlocking { work() } }, "IndexedMapsBg").apply { isDaemon = true }.start()
        }
    }

    private fun status(pbf: File, dataDir: File): String =
        runCatching { indexedMapsStatus(pbf.absolutePath, dataDir.absolutePath).trim() }.getOrDefault("missing")

    /** Blank once the maps of [pbf] are ready, else "Preparing maps (background)… <status>". */
    fun uiLine(pbf: File, dataDir: File): String {
        val s = status(pbf, dataDir)
        return if (s == "ready") "" else "Preparing maps (background)… $s"
    }
}
