package no.welmevex.app

import android.content.Context
import java.io.File
import java.util.concurrent.atomic.AtomicReference

/**
 * Where downloaded region packs go: `packs/` under the app files dir of the volume chosen for
 * downloads (internal storage unless one is chosen). The resolved dir is watched (cached)
 * until [stopWatching], so repeated lookups during a trip do not re-probe the volumes.
 */
object LongTripPackStorage {
    private const val PREFS = "long_trip_pack_storage"
    private const val KEY_VOLUME = "volume_id"
    private val watched = AtomicReference<File?>(null)

    fun selectedVolumeId(context: Context): String =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_VOLUME, "internal") ?: "internal"

    fun packDownloadDir(context: Context): File {
        watched.get()?.let { if (it.isDirectory) return it }
        val vol = NaviStorageVolumes.findById(context, selectedVolumeId(context))
            ?.takeIf { it.mounted && it.appFilesDir != null }
        val dir = File(vol?.appFilesDir ?: NaviAppData.resolve(context), "packs")
        dir.mkdirs()
        watched.set(dir)
        return dir
    }

    fun stopWatching() {
        watched.set(null)
    }
}
