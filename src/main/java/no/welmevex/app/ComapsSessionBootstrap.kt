package no.welmevex.app

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.system.Os
import android.system.OsConstants
import android.util.Log

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import org.json.JSONObject

import uniffi.navi.comapsNativeAvailable
import uniffi.navi.comapsSessionOpen

/**
 * Opens CoMaps' process-wide data session, **independent of any map render target**.
 *
 * The active release's country MWMs are exposed under the MWM root, the CoMaps
 * resource files are staged from the APK, and the native session is opened once per
 * release / leaf set. [openAsync] opens it in the background, [ensureOpen] is the
 * synchronous variant, and [onMwmsChanged] forces a re-open after new MWMs land.
 *
 * Failure modes (native core / rootDir / assets missing) log and return false,
 * never a crash.
 */
object ComapsSessionBootstrap {
    private const val TAG = "ComapsSession"
    private const val THREAD_NAME = "comaps-session"

    /** True while a native session is open for the current release and leaf set. */
    fun isOpen(): Boolean = openKey != null

    /** True once the CoMaps country index can find at least one exposed leaf MWM. */
    fun countryMapsExposed(context: Context): Boolean {
        val root = MwmDataDir.mwmRoot(context)
        val version = readVersion(File(root, ACTIVE_FILE)) ?: return false
        return exposedLeafCount(root, version) > 0
    }

    /**
     * Blocks (off the main thread) until [countryMapsExposed] becomes true or
     * [timeoutMs] elapses, re-opening the session while the maps are not exposed.
     */
    fun awaitCountryMapsReady(
        context: Context,
        timeoutMs: Long = 120_000,
        pollMs: Long = 500,
    ): Boolean {
        // A negative timeout is treated as zero, which still allows one attempt.
        val deadline = System.currentTimeMillis() + timeoutMs.coerceAtLeast(0)
        val app = context.applicationContext
        while (true) {
            // Forcing a re-open while no leaves are exposed makes each poll retry the link or
            // mirror step instead of taking the cached fast path.
            val opened = ensureOpen(app, force = !countryMapsExposed(app))
            if (opened && countryMapsExposed(app)) return true
            if (System.currentTimeMillis() >= deadline) return false
            try {
                // A 50 ms floor keeps a zero or negative pollMs from spinning.
                Thread.sleep(pollMs.coerceAtLeast(50))
            } catch (_: InterruptedException) {
                // The interrupt flag is restored so the caller still sees the interrupt.
                Thread.currentThread().interrupt()
                return false
            }
        }
    }
    private const val ASSET_DIR = "comaps-data"
    private const val ASSET_STAMP = "$ASSET_DIR.stamp"
    private const val MWM_ROOT = "mwm"
    private const val ACTIVE_FILE = "active.json"
    private const val WORLD_RELEASE_FILE = "world-release.json"
    private const val WORLD_MWM_FILE = "World.mwm"
    private val VERSION_DIR = Regex("\\d{1,6}")

    /**
     * One thread serializes all opens. It is a daemon so it never keeps the process alive.
     */
    private val executor: ExecutorService =
        Executors.newSingleThreadExecutor { Thread(it, THREAD_NAME).apply { isDaemon = true } }

    /**
     * Volatile because isOpen reads it without taking the lock.
     */
    @Volatile
    private var openKey: String? = null

    private val lock = Any()

    /** Fire-and-forget: open the session on the background thread (idempotent). */
    fun openAsync(context: Context) {
        val app = context.applicationContext
        submit(app, force = false)
    }

    /** New MWMs installed — force a re-run of [openInternal] on the session thread. */
    fun onMwmsChanged(context: Context) {
        val app = context.applicationContext
        submit(app, force = true)
    }

    private fun submit(appContext: Context, force: Boolean) {
        try {
            executor.execute {
                try {
                    openInternal(appContext, force)
                } catch (_: Throwable) {
                    // a bootstrap failure must not crash
                }
            }
        } catch (t: Throwable) {
            Log.w(TAG, "could not schedule session open", t)
        }
    }

    /**
     * Open the session **synchronously** (idempotent): directly when already on the
     * session thread, otherwise on the session executor while the caller waits.
     * Returns false on any failure.
     */
    fun ensureOpen(context: Context, force: Boolean = false): Boolean {
        return try {
            val app = context.applicationContext
            // The session executor has a single thread, so calling submit().get() from that thread
            // would wait on itself forever; openInternal runs inline there instead.
            if (Thread.currentThread().name == THREAD_NAME) {
                openInternal(app, force)
            } else {
                // A failure inside the task surfaces from get() as an exception and is turned into
                // false below.
                executor.submit<Boolean> { openInternal(app, force) }.get()
            }
        } catch (t: Throwable) {
            Log.w(TAG, "session open failed", t)
            false
        }
    }

    private fun openInternal(ctx: Context, force: Boolean): Boolean {
        if (!MwmClientBootstrap.isEnabled()) return false
        if (!MwmClientBootstrap.nativeLoaded) {
            Log.i(TAG, "skip: liborganicmaps not loaded")
            return false
        }
        if (!comapsNativeAvailable()) {
            Log.i(TAG, "skip: CoMaps native core not linked")
            return false
        }
        val root = MwmDataDir.mwmRoot(ctx)
        val activeVersion = readVersion(File(root, ACTIVE_FILE)) ?: run {
            // No installed release yet; nothing to point rootDir at.
            Log.i(TAG, "skip: no active MWM release under ${root.absolutePath}")
            return false
        }
        if (!VERSION_DIR.matches(activeVersion)) {
            Log.w(TAG, "skip: release '$activeVersion' is not a CoMaps version dir (1-6 digits)")
            return false
        }
        val worldVersion = readVersion(File(root, WORLD_RELEASE_FILE))
        // A missing world-release.json gives null, which never equals the active version.
        if (worldVersion != activeVersion || !File(root, WORLD_MWM_FILE).isFile) {
            // The World overlays must belong to the active release.
            Log.w(TAG, "skip: World overlays do not match active=$activeVersion world=$worldVersion")
            return false
        }
        // listFiles returns null when the leaves dir is missing, so orEmpty turns that into the
        // empty case below.
        val leaves = File(root, "releases/$activeVersion/leaves")
            .listFiles { f -> f.isFile && f.name.endsWith(".mwm") }
            .orEmpty()
        if (leaves.isEmpty()) {
            Log.i(TAG, "skip: no leaf MWMs in ${root.absolutePath}/releases/$activeVersion/leaves")
            return false
        }

        // The key changes when the root, the active release, the leaf count or the newest leaf
        // mtime changes, e.g. "<root>|12345|3|<newest mtime>". A rewritten leaf with a newer mtime
        // forces a re-open even at the same count.
        val key = "${root.absolutePath}|$activeVersion|${leaves.size}|${leaves.maxOfOrNull { it.lastModified() } ?: 0L}"
        synchronized(lock) {
            // Even with a matching key, the fast path re-counts exposed leaves, so a removed
            // version dir or link still leads to a re-link and re-open.
            if (!force && key == openKey && exposedLeafCount(root, activeVersion) > 0) return true   // already open
            // Expose the active release's leaves.
            if (!linkActiveRelease(root, activeVersion, leaves, readAssetCountriesVersion(ctx))) {
                openKey = null
                Log.w(
                    TAG,
                    "skip: could not expose release $activeVersion leaves under ${root.absolutePath}/$activeVersion " +
                        "(symlink and mirror both failed)",
                )
                return false
            }
            val exposed = exposedLeafCount(root, activeVersion)
            if (exposed <= 0) {
                openKey = null
                Log.w(
                    TAG,
                    "skip: ${root.absolutePath}/$activeVersion has no country .mwm files after link/mirror " +
                        "(source leaves=${leaves.size})",
                )
                return false
            }
            // Staging may recopy the APK's countries.txt on refresh, so the version align has to
            // run after it, or the raised "v" would be overwritten.
            if (!stageResources(ctx, root)) return false     // classificator.txt + friends
            alignCountriesListVersion(root, activeVersion)
            // Hand the SDK the app context before the native session opens.
            if (ComapsDrape.sdkPackaged()) {
                // The SDK class is looked up by name, so a build without it still opens. A failure
                // here is logged, not fatal.
                try {
                    val oMClass = Class.forName("app.organicmaps.sdk.OrganicMaps")
                    oMClass.getMethod("nativeSetContext", Context::class.java)
                        .invoke(null, ctx.applicationContext)
                } catch (t: Throwable) {
                    Log.w(TAG, "nativeSetContext before session open failed", t)
                }
            }

            // Root listing: `@` symlink, `/` directory, `:size` file.
            Log.i(
                TAG,
                "mwm root=${
                    root.listFiles()
                        .orEmpty()
                        .sortedBy { it.name }
                        .joinToString(",") { f ->
                            when {
                                f.isSymlink() -> "${f.name}@"
                                f.isDirectory -> "${f.name}/"
                                else -> "${f.name}:${f.length()}"
                            }
                        }
                }",
            )

            // Sidecars of the active release, if any; zstd ones are flagged to the native open.
            val sidecarsDir = File(root, "releases/$activeVersion/sidecars").takeIf { it.isDirectory }

            val result = comapsSessionOpen(
                root.absolutePath,
                root.absolutePath,
                sidecarsDir?.absolutePath,
                sidecarsDir?.list()?.any { it.endsWith(".navi-sidecar.v1.zst") } == true,
            )
            // openKey is cleared on every failure path, so the next call retries instead of
            // reporting open.
            if (!result.ok) {
                openKey = null
                Log.w(TAG, "session open failed root=${root.absolutePath} release=$activeVersion: ${result.errorMessage}")
                return false
            }
            // The key is recorded only after a successful native open.
            openKey = key
            Log.i(TAG, "session open ok root=${root.absolutePath} release=$activeVersion leaves=${leaves.size} " +
                    "exposed=$exposed sidecars=${sidecarsDir?.absolutePath ?: "none"} " +
                    "init_ms=${result.initMs} register_ms=${result.registerMs}")
            // Register the maps with the drape backend on the main thread.
            Handler(Looper.getMainLooper()).post {
                try {
                    ComapsDrape.backend?.registerMaps()
                } catch (t: Throwable) {
                    Log.w(TAG, "registerMaps after session open failed", t)
                }
            }
            return true
        }
    }

    /** Trimmed `"version"` field of a tiny marker file
     *  (`active.json` / `world-release.json`); null when absent/empty/unreadable. */
    private fun readVersion(file: File): String? {
        if (!file.isFile) return null
        return try {
            // optString gives "" for a missing key. Both that and whitespace-only values become
            // null.
            JSONObject(file.readText()).optString("version").trim().ifEmpty { null }
        } catch (_: Throwable) {
            null
        }
    }

    /** lstat: is this path a symlink? (the `File` API can't tell — it follows links). */
    private fun File.isSymlink(): Boolean = try {
        // lstat fails on a missing path, which counts as not a symlink.
        OsConstants.S_ISLNK(Os.lstat(path).st_mode)
    } catch (_: Throwable) { false }

    private fun listLeafMwms(dir: File): List<File> =
        dir.listFiles { f -> f.isFile && f.name.endsWith(".mwm", ignoreCase = true) }?.toList().orEmpty()

    private fun exposedLeafCount(root: File, version: String): Int =
        listLeafMwms(File(root, version)).size

    /** The `"v"` value of [root]'s `countries.txt`; null when absent/unreadable. */
    internal fun readCountriesListVersion(root: File): String? {
        val f = File(root, "countries.txt")
        if (!f.isFile) return null
        val text = try {
            f.readText()
        } catch (_: Throwable) {
            return null
        }
        // Only the first "v" key is read, and only when its value is a bare integer.
        return Regex("\"v\"\\s*:\\s*(\\d+)").find(text)?.groupValues?.get(1)
    }

    /** Delete stale version dirs under [root], keeping [activeVersion] and [keepVersion]. */
    internal fun pruneStaleReleaseDirs(root: File, activeVersion: String, keepVersion: String? = null) {
        root.listFiles()?.forEach { child ->
            if (child.name == activeVersion || child.name == keepVersion || !VERSION_DIR.matches(child.name)) return@forEach
            val removed = try {
                // A symlink is removed by itself, so the leaves under releases/ stay in place.
                if (child.isSymlink()) child.delete() else child.deleteRecursively()
            } catch (_: Throwable) {
                false
            }
            Log.i(TAG, "pruned stale MWM release ${child.absolutePath} gone=$removed")
        }
    }

    /** The `"v"` value of the APK's bundled `countries.txt`; null when unreadable. */
    internal fun readAssetCountriesVersion(ctx: Context): String? = try {
        val text = ctx.assets.open("countries.txt").bufferedReader().use { it.readText() }
        Regex("\"v\"\\s*:\\s*(\\d+)").find(text)?.groupValues?.get(1)
    } catch (_: Throwable) { null }

    /** Expose the active release's leaf MWMs by symlinking the version dir at the
     *  leaves dir. Falls back to mirroring leaves into a real version dir when the
     *  volume rejects symlinks. */
    private fun linkActiveRelease(root: File, version: String, leaves: Array<out File>, drapeScanVersion: String?): Boolean {
        // Pruning runs first and keeps both the active version and the version from the APK's
        // countries.txt.
        pruneStaleReleaseDirs(root, version, drapeScanVersion)

        // The APK's countries version may differ from the active release; mirror the
        // leaves into that real dir too.
        if (drapeScanVersion != null && drapeScanVersion != version) {
            val drapeDir = File(root, drapeScanVersion)
            if (drapeDir.isSymlink()) {
                try { drapeDir.delete() } catch (_: Throwable) { /* ignore */ }
            }
            if (!drapeDir.isDirectory) drapeDir.mkdirs()
            mirrorLeavesInto(drapeDir, leaves)
            Log.i(TAG, "mirrored ${leaves.size} leaves into $drapeScanVersion for drape scan")
        }

        val activeDir = File(root, version)
        val leavesRel = "releases/$version/leaves"
        if (activeDir.isSymlink()) {
            val cur = try { Os.readlink(activeDir.path) } catch (_: Throwable) { null }
            // The link already points at this release, so it is kept and not rewritten.
            if (cur == leavesRel) return exposedLeafCount(root, version) > 0 || leaves.isEmpty()
            try { activeDir.delete() } catch (_: Throwable) { /* ignore */ }
        } else if (activeDir.exists() && activeDir.isDirectory) {
            // An existing real directory from an earlier mirror fallback stays a mirror and is
            // refreshed in place. It is never turned back into a symlink.
            return mirrorLeavesInto(activeDir, leaves)
        } else if (activeDir.exists()) {
            Log.w(TAG, "${activeDir.absolutePath} is a real non-directory path; cannot expose leaves")
            return false
        }
        try {
            // The target is relative and the link sits in root, so root/12345 resolves to
            // root/releases/12345/leaves.
            Os.symlink(leavesRel, activeDir.path)
            // Creating a link does not prove it resolves, so success is judged by listing leaves
            // through it.
            if (exposedLeafCount(root, version) > 0 || leaves.isEmpty()) return true
            Log.w(TAG, "symlink ${activeDir.path} exists but exposes 0 leaves; falling back to mirror")
            try { activeDir.delete() } catch (_: Throwable) { /* ignore */ }
        } catch (e: Throwable) {
            Log.w(TAG, "symlink ${activeDir.path} -> $leavesRel failed: ${e.message}")
        }

        // mkdirs returns false for an existing directory, so isDirectory covers that case.
        if (activeDir.mkdirs() || activeDir.isDirectory) {
            Log.i(
                TAG,
                "mirroring ${leaves.size} leaves into ${activeDir.absolutePath} (no symlink support on this volume)",
            )
            return mirrorLeavesInto(activeDir, leaves)
        }
        Log.w(TAG, "mkdir ${activeDir.absolutePath} failed")
        return false
    }

    /** Hard-link (or copy) [leaves] MWMs into [destDir] with bare names. */
    internal fun mirrorLeavesInto(destDir: File, leaves: Array<out File>): Boolean {
        if (!destDir.isDirectory && !destDir.mkdirs()) return false
        val sourceNames = leaves.map { it.name }.toSet()
        // Prune stale files that are not in the current leaf set.
        listLeafMwms(destDir).forEach { existing ->
            if (existing.name !in sourceNames) {
                try { existing.delete() } catch (_: Throwable) { /* ignore */ }
            }
        }
        var linked = 0
        for (source in leaves) {
            val dest = File(destDir, source.name)
            // An existing file of equal non-zero size counts as already mirrored. Its contents are
            // not compared.
            if (dest.isFile && dest.length() == source.length() && dest.length() > 0) {
                linked++
                continue
            }
            // Os.link fails when the destination exists, so any stale file is removed first.
            try { if (dest.exists()) dest.delete() } catch (_: Throwable) { /* ignore */ }
            val hardLinked = try {
                // A hard link shares the source's data and uses no extra space. It fails across
                // filesystems, and the copy below covers that case.
                Os.link(source.absolutePath, dest.absolutePath)
                true
            } catch (_: Throwable) {
                false
            }
            if (hardLinked && dest.isFile && dest.length() == source.length()) {
                linked++
                continue
            }
            try { if (dest.exists()) dest.delete() } catch (_: Throwable) { /* ignore */ }
            // Last resort: copy.
            val copied = try {
                FileInputStream(source).use { input ->
                    FileOutputStream(dest).use { out -> input.copyTo(out) }
                }
                dest.isFile && dest.length() == source.length()
            } catch (t: Throwable) {
                Log.w(TAG, "copy ${source.name} -> ${dest.absolutePath} failed: ${t.message}")
                false
            }
            if (copied) linked++ else Log.w(TAG, "failed to mirror leaf ${source.name}")
        }
        // Returns true if at least one leaf was mirrored, even when others failed. An empty leaf
        // set also returns true.
        return linked > 0 || leaves.isEmpty()
    }

    /**
     * Raises the `"v"` of [root]'s `countries.txt` to [activeVersion] when it is
     * lower, so the list version matches the active release dir.
     */
    internal fun alignCountriesListVersion(root: File, activeVersion: String) {
        // A non-numeric release name leaves countries.txt untouched.
        val want = activeVersion.toLongOrNull() ?: return
        val f = File(root, "countries.txt")
        if (!f.isFile) return
        val text = try {
            f.readText()
        } catch (_: Throwable) {
            return
        }
        val m = Regex("\"v\"\\s*:\\s*(\\d+)").find(text) ?: return
        val cur = m.groupValues[1].toLongOrNull() ?: return
        // The version is only ever raised, never lowered. For example, "v": 100 with active "120"
        // is rewritten to "v": 120.
        if (want <= cur) return
        // Only the matched span is replaced. The rest of the file is kept byte for byte.
        val patched = text.replaceRange(m.range, "\"v\": $want")
        try {
            f.writeText(patched)
            Log.i(TAG, "countries.txt v $cur -> $want (active release dir)")
        } catch (t: Throwable) {
            Log.w(TAG, "countries.txt version align failed", t)
        }
    }

    /**
     * Resource files CoMaps reads from its flat resource dir, looked up at the APK
     * asset root when there is no `comaps-data/` asset dir.
     */
    internal val ROOT_ASSETS = listOf(
        "classificator.txt",
        "types.txt",
        "visibility.txt",
        "countries.txt",
        "countries_meta.txt",
        "countries-strings",
        "packed_polygons.bin",
        "categories.txt",
        "categories_brands.txt",
        "subtypes.csv",
        "colors.txt",
        "patterns.txt",
        "drules_proto_default_light.bin",
        "drules_proto_default_dark.bin",
        "icudt75l.dat",
    )

    private fun stageResources(ctx: Context, root: File): Boolean {
        val stamp = File(root, ASSET_STAMP)
        val packageVersion = try {
            // If package info is unavailable, "0" is used as the stamp.
            ctx.packageManager.getPackageInfo(ctx.packageName, 0).lastUpdateTime.toString()
        } catch (_: Throwable) {
            "0"
        }
        val fromSubdir = ctx.assets.list(ASSET_DIR).orEmpty()
            .filterNot { it == "MANIFEST.txt" }
        val rootListed = ctx.assets.list("").orEmpty().toSet()
        val names = fromSubdir.ifEmpty {
            ROOT_ASSETS.filter { it in rootListed }
        }
        val assetBase = if (fromSubdir.isNotEmpty()) "$ASSET_DIR/" else ""
        // The subdir layout needs any non-empty listing. The root fallback needs every ROOT_ASSETS
        // entry, so a partial set counts as missing.
        if (names.isEmpty() || (fromSubdir.isEmpty() && names.size < ROOT_ASSETS.size)) {
            Log.w(TAG, "skip: CoMaps resources missing in the APK " +
                    "(comaps-data=${fromSubdir.size}, root=${names.size})")
            return false
        }
        val currentStamp = try { stamp.readText() } catch (_: Throwable) { null }
        // A new install or update changes lastUpdateTime and so the stamp. Every asset is then
        // overwritten, even non-empty ones.
        val refresh = currentStamp != packageVersion
        val complete = names.all { name ->
            val f = File(root, name)
            // A directory asset such as countries-strings counts as staged when it has at least
            // one entry.
            if (f.isDirectory) f.list().orEmpty().isNotEmpty() else f.isFile && f.length() != 0L
        }
        if (!refresh && complete) return true
        return try {
            for (name in names) {
                copyAsset(ctx, "$assetBase$name", File(root, name), refresh)
            }
            // The stamp is written only after every asset has copied. Any failure leaves the old
            // stamp, so the next call retries the whole set.
            stamp.writeText(packageVersion)
            true
        } catch (t: Throwable) {
            Log.w(TAG, "staging $ASSET_DIR into ${root.absolutePath} failed", t)
            false
        }
    }

    /** Recursively copy an APK asset (file or directory tree) to [dest], skipping
     *  existing non-empty files unless [refresh] is set. */
    private fun copyAsset(ctx: Context, assetPath: String, dest: File, refresh: Boolean) {
        // AssetManager.list returns children only for a directory, so an empty listing is treated
        // as a file leaf.
        val children = ctx.assets.list(assetPath).orEmpty()
        if (children.isNotEmpty()) {
            dest.mkdirs()
            for (child in children) {
                copyAsset(ctx, "$assetPath/$child", File(dest, child), refresh)
            }
        } else {
            // leaf: a file, or an empty directory that was not packaged.
            if (!refresh && dest.isFile && dest.length() > 0L) return
            dest.parentFile?.mkdirs()
            // Stream into a temp sibling and rename, so readers never see a partial file.
            val tmp = File(dest.parentFile, "${dest.name}.tmp")
            val input = try {
                ctx.assets.open(assetPath)
            } catch (_: FileNotFoundException) {
                Log.i(TAG, "asset $assetPath not packaged (empty directory in the checkout); skipped")
                return
            }
            input.use { inp ->
                tmp.outputStream().use { out -> inp.copyTo(out) }
            }
            // The thrown error reaches stageResources, which then returns false.
            if (!tmp.renameTo(dest)) error("rename ${tmp.name} failed")
        }
    }
}
