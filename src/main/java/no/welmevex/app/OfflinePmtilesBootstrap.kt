package no.welmevex.app

import java.io.File

/**
 * Puts tile archives that were staged on the device (`.pmtiles` files in `staging/`, e.g. copied over
 * by hand) in place under `pmtiles/`, where the map reads them.
 */
object OfflinePmtilesBootstrap {
    fun restoreOstlandetFromStaging(dataDir: File): String {
        val staging = File(dataDir, "staging")
        val staged = staging.listFiles { f -> f.isFile && f.name.endsWith(".pmtiles") && f.length() > 0 }.orEmpty()
        if (staged.isEmpty()) return "FAIL: no staged maps in ${staging.absolutePath}"
        val target = File(dataDir, "pmtiles").apply { mkdirs() }
        var bytes = 0L
        for (f in staged) {
            val dst = File(target, f.name)
            bytes += f.length()
            if (!f.renameTo(dst)) runCatching { f.copyTo(dst, overwrite = true); f.delete() }
                .onFailure { return "FAIL: could not restore ${f.name}: ${it.message}" }
        }
        return "OK: restored ${staged.joinToString { it.nameWithoutExtension }} (${formatBytes(bytes)})"
    }
}
