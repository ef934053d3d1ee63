package no.welmevex.app

import android.content.Context

import java.io.File

/**
 * App files dir on a mounted removable volume, if any; otherwise the default app data dir.
 */
object RemovableAppFiles {
    fun resolve(context: Context): File {
        for (v in NaviStorageVolumes.list(context)) {
            if (v.id == "internal" || !v.removable || !v.mounted) continue
            val dir = v.appFilesDir ?: continue
            if (NaviStorageVolumes.probeWritable(dir) || dir.isDirectory) return dir
        }
        return NaviAppData.resolve(context)
    }
}
