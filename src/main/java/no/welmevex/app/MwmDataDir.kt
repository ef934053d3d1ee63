package no.welmevex.app

import android.content.Context
import android.util.Log
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Chooses where persistent map engine data lives (`<dataDir>/mwm`).
 *
 * A mounted removable volume whose app-private files dir already holds
 * `mwm/World.mwm` is preferred, then internal storage holding it, then a
 * usable removable volume, then the selected download volume. Otherwise
 * internal storage is used.
 */
object MwmDataDir {
    private const val TAG = "MwmDataDir"
    private const val WORLD_MWM = "World.mwm"
    /**
     * Set by the first logOnce call in the process, so only the first directory chosen is logged
     * through logOnce.
     */
    private val logged = AtomicBoolean(false)

    /** Returns the app-files root whose `mwm/` subtree should be engine-bound. */
    fun resolve(context: Context): File {
        val internal = NaviAppData.resolve(context)
        // Prefer any removable + mounted volume that already has World.mwm.
        val removable = NaviStorageVolumes.list(context)
            .filter { it.id != "internal" && it.removable && it.mounted && it.appFilesDir != null }
        // Volumes are tried in the order list returns, so the first removable volume holding
        // World.mwm wins.
        for (vol in removable) {
            val files = vol.appFilesDir ?: continue
            if (hasWorldMwm(files)) {
                logOnce(files, vol.id)
                return files
            }
        }

        // Then internal if it already has World.mwm.
        if (hasWorldMwm(internal)) {
            logOnce(internal, "internal")
            return internal
        }

        // Fresh removable store: use volume even before first download writes.
        for (vol in removable) {
            val files = vol.appFilesDir ?: continue
            // An existing directory is accepted even when the write probe fails.
            if (NaviStorageVolumes.probeWritable(files) || files.isDirectory) {
                Log.i(TAG, "SD present; using ${files.absolutePath} for MWM (volume=${vol.id})")
                logOnce(files, vol.id)
                return files
            }
        }

        // Honor explicit download-volume preference when mounted.
        val selectedId = LongTripPackStorage.selectedVolumeId(context)
        // An internal selection needs no check here because the fallthrough returns internal
        // anyway.
        if (selectedId != "internal") {
            val selected = NaviStorageVolumes.findById(context, selectedId)
            val files = selected?.appFilesDir
            if (selected != null && selected.mounted && files != null) {
                if (hasWorldMwm(files) || NaviStorageVolumes.probeWritable(files)) {
                    logOnce(files, selectedId)
                    return files
                }
            }
        }

        Log.i(TAG, "no usable SD for MWM; using internal ${internal.absolutePath}")
        logOnce(internal, "internal")
        return internal
    }

    fun mwmRoot(context: Context): File {
        // The directory is resolved on every call, so the root can move once World.mwm appears on
        // another volume.
        val dir = File(resolve(context), "mwm")
        dir.mkdirs()
        return dir
    }

    /** App-files dirs of all mounted volumes, plus internal storage if not already listed. */
    fun candidateAppFiles(context: Context): List<Pair<String, File>> {
        val out = mutableListOf<Pair<String, File>>()
        for (vol in NaviStorageVolumes.list(context)) {
            val files = vol.appFilesDir ?: continue
            if (vol.mounted) out += vol.id to files
        }
        val internal = NaviAppData.resolve(context)
        // Paths are compared so internal is not listed twice when a volume reports the same
        // directory.
        if (out.none { it.second.absolutePath == internal.absolutePath }) {
            out += "internal" to internal
        }
        return out
    }

    /**
     * isFile rejects a directory named World.mwm.
     */
    fun hasWorldMwm(appFiles: File): Boolean =
        File(appFiles, "mwm/$WORLD_MWM").isFile

    private fun logOnce(dir: File, volumeId: String) {
        if (logged.compareAndSet(false, true)) {
            Log.i(TAG, "mwm data dir=${dir.absolutePath} volume=$volumeId")
        }
    }
}
