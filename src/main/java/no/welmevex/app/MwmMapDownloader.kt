/*
 * Runs map-data installs, installed-inventory checks and region catalog listing through the
 * `uniffi.navi` bindings, and mirrors their results into a Compose-observable `State`. Background
 * work runs on one daemon executor thread, and every `State` change is posted to the main looper,
 * so Compose state is only written on the main thread. `installBlocking` takes `runningFlag` by
 * compare-and-set, starts a thread that polls download progress every 400 ms, runs the install,
 * stops the poller, reopens the routing session and publishes the final inventory. The atomic refs
 * expose the active path, label and progress line to any thread during an install and are reset to
 * empty strings when it ends.
 */
package no.welmevex.app

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.compose.runtime.mutableStateOf

import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

import uniffi.navi.FfiMwmRegion
import uniffi.navi.defaultPackServerBaseUrl
import uniffi.navi.downloadProgressSnapshot
import uniffi.navi.mwmInstallCancel
import uniffi.navi.mwmInstallLeaves
import uniffi.navi.mwmInstalled
import uniffi.navi.mwmListRegions

/** In-process Rust `.mwm` download + listing. */
object MwmMapDownloader {

    private const val TAG = "MwmMapDownloader"

    /**
     * `percent` null means no known percentage; `ok` is null while an install runs or before any
     * has finished, then true or false.
     */
    data class State(
        val running: Boolean = false,
        val label: String = "",
        val percent: Int? = null,
        val message: String = "",
        val ok: Boolean? = null,
        val version: String? = null,
        val installedLeaves: List<String> = emptyList(),
        val sidecars: Int = 0,
        val regions: List<FfiMwmRegion> = emptyList(),
        val regionsError: String? = null,
        val regionsLoading: Boolean = false,
    )

    /**
     * Read through `state` from any thread, but written only inside `main.post` blocks, either via
     * `setState` or the final post in `installBlocking`.
     */
    private val stateDelegate = mutableStateOf(State())
    val state: State get() = stateDelegate.value

    /**
     * One thread serializes all jobs, so `refreshInstalled` and `loadRegions` queued during an
     * `install` wait until the whole install returns.
     */
    private val executor = Executors.newSingleThreadExecutor { r ->
        Thread(r, "mwm-install").apply { isDaemon = true }
    }
    private val main = Handler(Looper.getMainLooper())

    /**
     * Set by compare-and-set at the start of `installBlocking` and cleared before its final state
     * post.
     */
    private val runningFlag = AtomicBoolean(false)
    /** Geofabrik path of the install in progress. */
    private val activePathRef = AtomicReference("")
    /** Label of the install in progress. */
    private val activeLabelRef = AtomicReference("")
    /** Last formatted progress line while installing. */
    private val uiLineRef = AtomicReference("")

    fun isRunning(): Boolean = runningFlag.get()

    fun activeGeofabrikPath(): String = activePathRef.get()

    fun uiLine(): String = uiLineRef.get()

    /** Human region name for a bake id, falling back to its capitalized last `_` segment. */
    fun regionDisplayLabel(regionId: String): String {
        val path = LongTripMwmSupport.bakeIdToGeofabrikPath(regionId)
        // If no display name is known, "europe_norway" becomes "Norway": text after the last
        // underscore, first letter title-cased.
        return RegionCoverage.displayName(path).ifBlank {
            regionId.substringAfterLast('_')
                .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }
        }
    }

    /** Leaves to install for a region; alias tables take precedence over [catalogLeaves]. */
    fun leafIdsForRegionInstall(regionId: String, catalogLeaves: List<String>): List<String> {
        val path = LongTripMwmSupport.bakeIdToGeofabrikPath(regionId)
        // Precedence is the bake-id alias list, then the Geofabrik-path alias list, then
        // `catalogLeaves`; whichever wins is passed through `filterLeavesForPath`.
        return LongTripMwmSupport.filterLeavesForPath(
            regionId,
            LongTripMwmGeofabrikAliases.leafIdsForBakeId(regionId)
                ?: LongTripMwmGeofabrikAliases.leafIdsForGeofabrikPath(path)
                ?: catalogLeaves,
        )
    }

    internal fun mwmInstallPhase(rawMessage: String, label: String, geofabrikPath: String): String {
        // The region text falls back from the path's region name to `label`, then to "maps", so it
        // is never blank.
        val region = geofabrikPath.takeIf { it.isNotBlank() }
            ?.let { RegionProgressMessages.regionName(it) }
            .orEmpty()
            .ifBlank { label }
            .ifBlank { "maps" }
        val raw = rawMessage.trim()
        if (raw.isEmpty()) return "Downloading maps: $region"
        // Raw ids with an upper-case, letters-only prefix before '_' are replaced by the region name.
        if ('_' in raw && raw.firstOrNull()?.isUpperCase() == true &&
            raw.substringBefore('_').all { it.isLetter() }
        ) {
            return "Downloading maps: $region"
        }
        return raw
    }

    fun refreshInstalled(context: Context) {
        val mwmDir = MwmDataDir.resolve(context).absolutePath
        executor.execute {
            // A thrown error or null inventory leaves the state untouched with no error reported.
            val inv = runCatching { mwmInstalled(mwmDir) }.getOrNull() ?: return@execute
            setState {
                it.copy(
                    version = inv.version,
                    installedLeaves = inv.leafIds,
                    sidecars = inv.sidecarCount.toInt(),
                )
            }
        }
    }

    fun loadRegions(context: Context) {
        // Posted before the job is queued, so the loading flag is shown even while an install
        // holds the executor.
        setState { it.copy(regionsLoading = true, regionsError = null) }
        val mwmDir = MwmDataDir.resolve(context).absolutePath
        executor.execute {
            // A thrown error yields null, which the else branch reports as "catalog unavailable".
            val res = runCatching { mwmListRegions(defaultPackServerBaseUrl(), mwmDir) }.getOrNull()
            setState {
                if (res?.ok == true) {
                    it.copy(
                        regionsLoading = false,
                        regionsError = null,
                        version = it.version ?: res.version,
                        regions = res.regions,
                    )
                } else {
                    it.copy(
                        regionsLoading = false,
                        regionsError = res?.error ?: "catalog unavailable",
                    )
                }
            }
        }
    }

    fun cancel() {
        mwmInstallCancel()
    }

    private fun setState(update: (State) -> State) {
        // `update` runs on the main thread against the value current at that moment, so posted
        // updates apply in posting order without losing fields.
        main.post { stateDelegate.value = update(stateDelegate.value) }
    }

    private fun formatUiLine(label: String, message: String, percent: Int?, geofabrikPath: String): String {
        val region = geofabrikPath.takeIf { it.isNotBlank() }?.let { RegionProgressMessages.regionName(it) }
            ?: ""
        val regionDisplay = region.ifBlank { label }
        var line = mwmInstallPhase(message, label, geofabrikPath)
        // Annotates only when the region text is absent, so "Downloading maps: Norway" is left
        // alone for region "Norway".
        if (regionDisplay.isNotBlank() && !line.contains(regionDisplay, ignoreCase = true)) {
            val seq = RegionProgressMessages.sequenceFor(geofabrikPath)
            line = RegionProgressMessages.annotate(
                line,
                geofabrikPath.ifBlank { regionDisplay },
                seq?.first,
                seq?.second,
            )
        }
        // Example: line "Downloading maps: Norway" with percent 42 gives "Downloading maps: Norway
        // 42%".
        return if (percent != null) "$line $percent%" else line
    }

    private fun publishProgress(label: String, geofabrikPath: String, message: String, percent: Int?) {
        val line = formatUiLine(label, message, percent, geofabrikPath)
        // The line is stored immediately on the calling thread, while message and percent reach
        // `State` only after the main-thread post.
        uiLineRef.set(line)
        setState { it.copy(message = message, percent = percent) }
    }

    /** Blocking install; call it off the main thread. */
    fun installBlocking(
        context: Context,
        leafIds: List<String>,
        label: String,
        geofabrikPath: String = "",
    ): Boolean {
        val app = context.applicationContext
        val mwmDir = MwmDataDir.resolve(app).absolutePath
        // If another install holds the flag, poll every 400 ms for at most 30 minutes (30 × 60 ×
        // 10^9 ns); an interrupt restores the interrupt status and stops waiting early.
        if (!runningFlag.compareAndSet(false, true)) {
            Log.w(TAG, "installBlocking waiting — already running ($label)")
            val deadline = System.nanoTime() + 30L * 60L * 1_000_000_000L
            while (runningFlag.get() && System.nanoTime() < deadline) {
                try {
                    Thread.sleep(400)
                } catch (_: InterruptedException) {
                    Thread.currentThread().interrupt()
                    break
                }
            }
            // The earlier install may already have fetched these leaves, in which case only the
            // session is reopened and nothing is downloaded.
            if (leavesPresent(mwmDir, leafIds)) {
                Log.i(TAG, "installBlocking after wait: leaves present for $label")
                return ComapsSessionBootstrap.ensureOpen(app, false)
            }
            // A second compare-and-set is needed because another caller may have taken the flag
            // between the wait and this point.
            if (!runningFlag.compareAndSet(false, true)) {
                Log.w(TAG, "installBlocking still busy after wait ($label)")
                return leavesPresent(mwmDir, leafIds) && ComapsSessionBootstrap.ensureOpen(app, false)
            }
        }
        // Example: "/europe/norway/ " becomes "europe/norway".
        val gfPath = geofabrikPath.trim().trim('/')
        activePathRef.set(gfPath)
        activeLabelRef.set(label)
        uiLineRef.set(formatUiLine(label, "Downloading maps", null, gfPath))
        setState {
            it.copy(running = true, label = label, percent = null, message = "Downloading maps", ok = null)
        }
        val progressThread = Thread {
            while (!Thread.currentThread().isInterrupted) {
                val snap = runCatching { downloadProgressSnapshot() }.getOrNull()
                // Snapshots with a blank label are skipped, so `message` keeps its last value
                // instead of going empty.
                if (snap != null && snap.label.isNotBlank()) {
                    val pct = snap.percent?.toInt()
                    publishProgress(label, gfPath, snap.label, pct)
                }
                try {
                    Thread.sleep(400)
                } catch (_: InterruptedException) {
                    break
                }
            }
        }.apply {
            name = "mwm-progress"
            isDaemon = true
            start()
        }
        // A thrown error is logged and leaves `inst` null, which gives ok false and an empty error
        // message.
        val inst = runCatching {
            mwmInstallLeaves(mwmDir, defaultPackServerBaseUrl(), leafIds)
        }.onFailure { Log.w(TAG, "install threw", it) }.getOrNull()
        // Joining ensures the poller's last `setState` is queued before the final post below, so a
        // late progress update cannot overwrite the finished message or percent.
        progressThread.interrupt()
        try {
            progressThread.join()
        } catch (_: InterruptedException) {
            Thread.currentThread().interrupt()
        }
        var ok = inst?.ok == true
        var err = inst?.error ?: ""
        if (ok) {
            // The install only counts as successful if the session also reopens.
            ok = ComapsSessionBootstrap.ensureOpen(app, true)
            if (!ok) err = "Maps installed but the routing session did not reopen"
        }
        Log.i(
            TAG,
            "install done ok=$ok leaves=$leafIds downloaded=${inst?.downloadedLeaves} already=${inst?.alreadyInstalledLeaves} sidecars=${inst?.sidecarsInstalled} err=$err",
        )
        // Null here keeps the previous version, leaves and sidecar count in the final state.
        val refresh = runCatching { mwmInstalled(mwmDir) }.getOrNull()
        if (ok) {
            main.post { ComapsDrape.backend?.registerMaps() }
        }
        // Cleared before the final post so a caller waiting in the loop above can proceed right
        // away.
        runningFlag.set(false)
        activePathRef.set("")
        activeLabelRef.set("")
        uiLineRef.set("")
        main.post {
            val s = stateDelegate.value
            stateDelegate.value = s.copy(
                running = false,
                ok = ok,
                message = if (ok) "" else err,
                percent = if (ok) 100 else s.percent,
                version = refresh?.version ?: s.version,
                installedLeaves = refresh?.leafIds ?: s.installedLeaves,
                sidecars = refresh?.sidecarCount?.toInt() ?: s.sidecars,
            )
        }
        return ok
    }

    /** Start install on a background thread. [onDone] runs on the main thread. */
    fun install(
        context: Context,
        leafIds: List<String>,
        label: String,
        geofabrikPath: String = "",
        onDone: (Boolean) -> Unit = {},
    ) {
        // A call that passes this check is still queued on the single executor, where
        // `installBlocking`'s compare-and-set decides whether it waits.
        if (runningFlag.get() || state.running) return
        val app = context.applicationContext
        executor.execute {
            val ok = installBlocking(app, leafIds, label, geofabrikPath)
            main.post { onDone(ok) }
        }
    }

    private fun leavesPresent(mwmDir: String, leafIds: List<String>): Boolean {
        // An empty request never counts as present, so the wait path above falls through to the
        // second compare-and-set.
        if (leafIds.isEmpty()) return false
        val inv = runCatching { mwmInstalled(mwmDir) }.getOrNull() ?: return false
        // A null or blank version is treated as nothing installed.
        if (inv.version.isNullOrBlank()) return false
        val have = inv.leafIds.toSet()
        return leafIds.all { it in have }
    }

    /** Leaves that are not yet installed; empty when the installed inventory is unavailable. */
    fun missing(context: Context, wanted: Collection<String>): List<String> {
        val inv = runCatching { mwmInstalled(MwmDataDir.resolve(context).absolutePath) }.getOrNull()
        if (inv == null) return emptyList()
        // A null version means nothing is installed, so every wanted leaf is missing.
        if (inv.version == null) return wanted.toList()
        val have = inv.leafIds.toSet()
        return wanted.filter { it !in have }
    }
}
