package no.welmevex.app

import android.content.Context
import android.os.Environment
import android.os.StatFs
import java.io.File

/**
 * The storage volumes the app can keep map data on: internal storage ("internal") and each
 * shared volume's app-specific files dir, removable SD cards included.
 */
object NaviStorageVolumes {
    data class Volume(val id: String, val removable: Boolean, val mounted: Boolean, val appFilesDir: File?)

    fun list(context: Context): List<Volume> {
        val out = mutableListOf(Volume("internal", removable = false, mounted = true, appFilesDir = NaviAppData.resolve(context)))
        context.getExternalFilesDirs(null).forEachIndexed { i, dir ->
            if (dir == null) return@forEachIndexed
            val removable = runCatching { Environment.isExternalStorageRemovable(dir) }.getOrDefault(i > 0)
            val mounted = runCatching { Environment.getExternalStorageState(dir) }.getOrNull() == Environment.MEDIA_MOUNTED
            out += Volume(if (i == 0) "primary" else "external$i", removable, mounted, dir)
        }
        return out
    }

    fun findById(context: Context, id: String?): Volume? = id?.let { want -> list(context).firstOrNull { it.id == want } }

    /** Free bytes on the volume holding [dir] (its nearest existing ancestor); 0 when unknown. */
    fun freeBytes(dir: File): Long {
        var d: File? = dir
        while (d != null && !d.exists()) d = d.parentFile
        return runCatching { StatFs((d ?: dir).path).availableBytes }.getOrDefault(0L)
    }

    /** Whether a file can be created and removed in [dir] (created if missing). */
    fun probeWritable(dir: File): Boolean = runCatching {
        dir.mkdirs()
        val probe = File(dir, ".navi-probe")
        probe.writeText("ok")
        probe.delete()
    }.getOrDefault(false)
}
