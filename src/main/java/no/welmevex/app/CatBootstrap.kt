/*
 * Sets up the CAT plugin once per process. The steps run in order: create the drop folder and
 * README, release leftover "repeater-csv" URI grants, configure the native plugin, install the
 * bundled guest when needed, apply the saved enable flag and, on first run only, start a
 * background repeater update. State shared across calls is the in-memory configured flag, plus
 * preference flags read and written through MapHudPrefs. repeaterDropDir and repeaterImportDirs
 * give callers the folders to read repeater files from.
 */
package no.welmevex.app

import android.content.Context
import android.media.MediaScannerConnection
import android.util.Log
import java.util.concurrent.atomic.AtomicBoolean
import uniffi.navi.catPluginConfigure
import uniffi.navi.catPluginInstallGuest
import uniffi.navi.catPluginSetEnabled
import uniffi.navi.catPluginUpdateRepeatersFromServer

/** Once-per-process CAT plugin wiring. */
object CatBootstrap {
    private val configured = AtomicBoolean(false)

    fun ensureInitialized(context: Context) {
        // Only the first caller gets past this line. The flag is set before any work and is never
        // reset, so if a later step throws, initialization is not retried in this process.
        if (!configured.compareAndSet(false, true)) return
        val doc = context.filesDir
        java.io.File(doc, "cat/import").mkdirs()
        ensureRepeaterDrop(context)
        releaseLegacyRepeaterCsvGrants(context)
        // Configure storage paths and time zone before any other CAT plugin call.
        catPluginConfigure(
            doc.absolutePath,
            doc.absolutePath,
            java.util.TimeZone.getDefault().id,
        )
        installGuestFromAssets(context, "cat")
        // Apply the saved CAT plugin enable state on start.
        catPluginSetEnabled(MapHudPrefs.loadCatPluginEnabled(context))
        if (!MapHudPrefs.loadCatDropImported(context)) {
            val drop = repeaterDropDir(context)
            val cfg =
                org.json.JSONObject()
                    .put("dir", drop.absolutePath)
                    .put("base", "https://repeater-server.example")
                    .toString()
            // Runs on a plain background thread so startup is not blocked. runCatching swallows
            // any failure, and the imported flag is saved either way, so this server update is
            // tried once per install rather than until it succeeds.
            Thread {
                runCatching { catPluginUpdateRepeatersFromServer(cfg) }
                MapHudPrefs.saveCatDropImported(context, true)
            }.start()
        }
    }

    private fun installGuestFromAssets(
        context: Context,
        name: String,
    ) {
        val dir = java.io.File(context.filesDir, "plugins/$name")
        val was = java.io.File(dir, ".installed")
        val wasm = java.io.File(dir, "plugin.wasm")
        val asset = "plugins/$name/plugin.wasm"
        val assetBytes = context.assets.open(asset).use { it.readBytes() }
        // Skipping the reinstall needs both checks: the marker must read exactly "39" after
        // trimming, and plugin.wasm must be the same byte length as the bundled asset.
        val wasVersion = was.isFile && was.readText().trim() == "39"
        val wasSizeOk = wasm.isFile && wasm.length() == assetBytes.size.toLong()
        if (wasVersion && wasSizeOk) return
        Log.i(
            "NaviCat",
            "reinstall guest name=$name version=39 was_marker=${was.isFile} was_size=${wasm.length()} asset_bytes=${assetBytes.size}",
        )
        val manifestJson =
            context.assets.open("plugins/$name/plugin.json").use { it.readBytes().decodeToString() }
        // Any status starting with "OK" counts as success. The marker is written only then, so a
        // failed install is attempted again on the next process start.
        val status = catPluginInstallGuest(name, manifestJson, assetBytes)
        if (status.startsWith("OK")) {
            dir.mkdirs()
            was.writeText("39")
        } else {
            Log.w("NaviCat", "guest install failed name=$name status=$status")
        }
    }

    /** Primary KML drop folder. */
    fun repeaterDropDir(context: Context): java.io.File =
        java.io.File(RemovableAppFiles.resolve(context), REPEATER_DATA_DIR_NAME)

    /** Primary drop folder plus existing legacy/root fallback folders. */
    fun repeaterImportDirs(context: Context): List<java.io.File> {
        val primary = repeaterDropDir(context)
        // A linked set keeps insertion order and drops duplicate paths, so the primary folder
        // stays first.
        val out = linkedSetOf<java.io.File>(primary)
        val roots =
            linkedSetOf<java.io.File>().apply {
                // If the primary folder's parent is also the external files dir, the set stores it
                // once, and its folders are added only once.
                add(primary.parentFile ?: RemovableAppFiles.resolve(context))
                context.getExternalFilesDir(null)?.let(::add)
                add(context.filesDir)
            }
        roots.forEach { root ->
            out.add(java.io.File(root, REPEATER_DATA_DIR_NAME))
            out.add(java.io.File(root, LEGACY_REPEATER_DROP_DIR_NAME))
        }
        // Fallback folders are kept only if they already exist as directories. The primary folder
        // is always returned, even when it is missing.
        return out.filter { dir -> dir.isDirectory || dir == primary }
    }

    private fun ensureRepeaterDrop(context: Context) {
        val dir = repeaterDropDir(context)
        // If the folder cannot be created, the README and media scan are skipped.
        if (!dir.exists() && !dir.mkdirs()) {
            Log.w("NaviCat", "could not create $REPEATER_DATA_DIR_NAME at ${dir.absolutePath}")
            return
        }
        runCatching {
            dir.setWritable(true, false)
            dir.setReadable(true, false)
        }
        val readme = java.io.File(dir, "README.txt")
        // The README is rewritten only when missing or different. The media scan is requested only
        // after a write, so the folder and file become visible over USB/MTP.
        if (!readme.isFile || readme.readText() != REPEATER_DROP_README) {
            readme.writeText(REPEATER_DROP_README)
            MediaScannerConnection.scanFile(
                context,
                arrayOf(dir.absolutePath, readme.absolutePath),
                arrayOf(null, "text/plain"),
                null,
            )
        }
        Log.i("NaviCat", "$REPEATER_DATA_DIR_NAME ready at ${dir.absolutePath}")
    }

    /** Releases persisted URI grants left over for legacy repeater-csv locations. */
    private fun releaseLegacyRepeaterCsvGrants(context: Context) {
        val resolver = context.contentResolver
        resolver.persistedUriPermissions.forEach { perm ->
            val uri = perm.uri
            // Matching is by substring of the whole URI string, not by path segment.
            if (!uri.toString().contains("repeater-csv")) return@forEach
            // The release flags mirror what was granted, so only those permissions are released.
            var flags = 0
            if (perm.isReadPermission) flags = flags or android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION
            if (perm.isWritePermission) flags = flags or android.content.Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            runCatching { resolver.releasePersistableUriPermission(uri, flags) }
        }
    }

    /** External drop folder (USB / file manager). */
    const val REPEATER_DATA_DIR_NAME = "repeater-data"

    /** Legacy folder name — still scanned on import for old drops. */
    const val LEGACY_REPEATER_DROP_DIR_NAME = "repeaters"

    /**
     * This text is compared exactly against the README on disk, so any edit here causes it to be
     * rewritten on the next start.
     */
    const val REPEATER_DROP_README =
        "OpenRepeater / RepeaterBook KML import (no API — copy files yourself)\n" +
            "================================================================\n\n" +
            "1. Export repeaters as KML (or KMZ) from OpenRepeater (or RepeaterBook).\n" +
            "2. Copy the files into this folder. Any file name is fine; do not overwrite\n" +
            "   existing files — keep one file per export (e.g. Norway.kml, Sweden.kml).\n" +
            "3. In Navi: enable the CAT plugin, open CAT tools, tap Update repeaters.\n\n" +
            "Navi never contacts repeaterbook.com or OpenRepeater over the network for\n" +
            "these files. You are responsible for complying with each site's terms.\n" +
            "Android deletes this folder when the app is uninstalled.\n" +
            "USB/MTP path: Android/data/no.welmevex.app/files/repeater-data\n"
}
