package no.welmevex.app

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.StatFs
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.io.File
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONObject
import uniffi.navi.defaultPackServerBaseUrl
import uniffi.navi.mwmMigrationKeptRegions
import uniffi.navi.mwmMigrationOldMapsDecision
import uniffi.navi.mwmMigrationPlan
import uniffi.navi.mwmMigrationProgress
import uniffi.navi.mwmMigrationRemindLater
import uniffi.navi.mwmMigrationSetWifiOnly
import uniffi.navi.mwmMigrationShouldOffer
import uniffi.navi.mwmMigrationStart
import uniffi.navi.mwmMigrationState
import uniffi.navi.mwmMigrationVerify

/**
 * UI-state orchestrator for migrating old maps to the pack-server format. Dialogs are bound
 * to [ui]; all JNI and IO runs on a background executor; downloads run in
 * [MwmMigrationService].
 */
object MwmMigration {
    private const val TAG = "MwmMigration"

    /**
     * Every JNI call in this object receives this directory's absolute path, and the same File is
     * the root passed to DownloadedRegionDelete.
     */
    fun dataDir(context: Context): File = MwmDataDir.resolve(context)

    // ---- state ----

    data class Detected(val regionId: String, val oldBytes: Long)

    /**
     * Built by parsePlan from one entry of the planner's "rows" array. When UiState.selected is
     * null, toggleRegion treats the rows with mapped == true as the current selection. A note that
     * is blank or the literal text "null" becomes a Kotlin null.
     */
    data class PlanRow(
        val regionId: String,
        val displayName: String,
        val oldBytes: Long,
        val mapped: Boolean,
        val selected: Boolean,
        val leafIds: List<String>,
        val regionBytes: Long,
        val note: String?,
    )

    /**
     * Built by parsePlan from one entry of the planner's "leaves" array. The excluded flag is what
     * the planner reports back; toggleLeaf flips the id in UiState.excluded and replans, so this
     * flag follows that set only after the next plan arrives.
     */
    data class PlanLeaf(
        val id: String,
        val displayName: String,
        val bytes: Long,
        val installed: Boolean,
        val sharedBy: List<String>,
        val mostlyOutside: Boolean,
        val excluded: Boolean,
    )

    /**
     * Scalar fields are read with required getters, so a plan missing any of them fails to parse.
     * The list fields read through strings() fall back to empty. wifiOnlyDefault is copied into
     * UiState.wifiOnly only while the user has not touched the toggle.
     */
    data class Plan(
        val version: String,
        val rows: List<PlanRow>,
        val leaves: List<PlanLeaf>,
        val unavailableLeaves: List<String>,
        val worldNeeded: Boolean,
        val downloadBytes: Long,
        val totalBytes: Long,
        val sharedSavedBytes: Long,
        val freeNeeded: Long,
        val freeAvailable: Long,
        val enoughSpace: Boolean,
        val spaceShortBy: Long,
        val oldBytesSelected: Long,
        val oldBytesUnmapped: Long,
        val large: Boolean,
        val wifiOnlyDefault: Boolean,
    )

    /**
     * Parsed by parsePersisted from the JSON returned by mwmMigrationState. Most fields fall back
     * to empty or zero when absent. wifiOnly defaults to true and decision defaults to "pending".
     */
    data class Persisted(
        val version: String,
        val status: String,
        val leaves: List<String>,
        val oldRegions: List<Detected>,
        val wifiOnly: Boolean,
        val downloadBytes: Long,
        val error: String?,
        val decision: String,
        val bytesFreed: Long,
    ) {
        // "failed" counts as in progress, so startup and openOffer reattach the progress panel
        // instead of offering a new migration. onAppStart then restarts the service only for
        // queued, running, waiting_wifi and waiting_network, which leaves paused and failed runs
        // idle until the user acts.
        val inProgress: Boolean get() = status in setOf("queued", "running", "paused", "waiting_wifi", "waiting_network", "failed")
        // A "verified" status routes to the old-maps decision dialog rather than to the progress
        // panel or the offer.
        val needsDecision: Boolean get() = status == "verified"
    }

    /**
     * Filled by refreshProgress from mwmMigrationProgress. The all-zero default is also what a
     * failed read produces.
     */
    data class Progress(val done: Long = 0, val total: Long = 0, val running: Boolean = false)

    /**
     * openDoneDialog creates this with verifying = true, then swaps in the deep-verify outcome.
     * deleteOldMaps and keepOldMaps later fill in result.
     */
    data class DoneInfo(
        val verifying: Boolean = true,
        val verified: Boolean = false,
        val error: String? = null,
        val oldBytes: Long = 0,
        val result: String? = null, // null = decision pending | "kept" | "deleted" | "partial:<detail>"
    )

    /**
     * One immutable snapshot of everything the dialogs show. Changes happen only by copying it
     * inside update(), so each transition replaces the whole value.
     */
    data class UiState(
        // availability-offer dialog
        val offerVisible: Boolean = false,
        val chooseMode: Boolean = false,
        val detected: List<Detected> = emptyList(),
        // null = default = every mapped detected region
        val selected: Set<String>? = null,
        val excluded: Set<String> = emptySet(),
        val plan: Plan? = null,
        val planError: String? = null,
        val planLoading: Boolean = false,
        val wifiOnly: Boolean = true,
        val wifiOnlyTouched: Boolean = false,
        // progress + decision
        val persisted: Persisted? = null,
        val progress: Progress = Progress(),
        val progressVisible: Boolean = false,
        val done: DoneInfo? = null,
        val startError: String? = null,
        // Settings → Storage
        val storageVisible: Boolean = false,
    )

    /**
     * Compose snapshot state, so composables that read ui recompose whenever update() assigns a
     * new value. The private setter forces every change through update().
     */
    var ui: UiState by mutableStateOf(UiState())
        private set

    /**
     * A single worker thread runs the JNI, disk and StatFs work one task at a time, in submission
     * order. Because of this, a replan queued after a toggle cannot overtake an earlier one. The
     * daemon flag keeps the thread from holding the process open.
     */
    private val executor = Executors.newSingleThreadExecutor { r ->
        Thread(r, "mwm-migration").apply { isDaemon = true }
    }
    /**
     * Used to move state writes and service starts onto the main thread from the executor.
     */
    private val main = Handler(Looper.getMainLooper())

    // State is only changed on the main thread; the transform runs there against the latest state.
    private fun update(transform: (UiState) -> UiState) {
        // On the main thread the change applies at once, so code that reads ui right afterwards
        // (toggleRegion, setWifiOnly) sees it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ui = transform(ui)
            return
        }
        // From other threads the transform is posted and runs later against whatever ui holds
        // then. Several posted updates therefore compose rather than overwrite each other, but a
        // read of ui straight after posting still sees the old value.
        main.post { ui = transform(ui) }
    }

    // ---- helpers ----

    fun detectRkyv(context: Context): List<Detected> {
        // Measurement is relative to this root, so it must be the same directory the rest of the
        // migration uses.
        val root = MwmDataDir.resolve(context)
        // Uses the cached snapshot when there is one. Otherwise it refreshes once, ignoring any
        // refresh exception, and returns an empty list if there is still no snapshot.
        val snapshot = InstalledMaps.current()
            ?: run {
                runCatching { InstalledMaps.refresh(context) }
                InstalledMaps.current()
            }
            ?: return emptyList()

        // Skips world_overview and regions with no loadable profile, then sorts by measured size,
        // smallest first. For example, regions of 300 and 120 bytes come out as 120, then 300.
        return snapshot.regions.values
            .asSequence()
            .filter { it.regionId != "world_overview" && it.profilesLoadable.isNotEmpty() }
            .map {
                Detected(
                    regionId = it.regionId,
                    oldBytes = DownloadedRegionDelete.measureBytes(context, root, it.regionId),
                )
            }
            .sortedBy { it.oldBytes }
            .toList()
    }

    /** Old regions the migration reports as kept on disk; empty if the list can't be read. */
    fun keptRegions(context: Context): List<Detected> = runCatching {
        // Expects a JSON array of {region_id, old_bytes} objects. Any JNI or parse exception turns
        // into an empty list, in which case detectPending filters nothing out.
        val array = JSONArray(mwmMigrationKeptRegions(MwmDataDir.resolve(context).absolutePath))
        (0 until array.length()).map {
            val obj = array.getJSONObject(it)
            Detected(obj.getString("region_id"), obj.getLong("old_bytes"))
        }
    }.getOrDefault(emptyList())

    /** Detected old regions, without those listed by [keptRegions]. */
    fun detectPending(context: Context): List<Detected> {
        // A set gives constant-time membership checks while the detected list is filtered.
        val kept = keptRegions(context).mapTo(mutableSetOf()) { it.regionId }
        return detectRkyv(context).filterNot { it.regionId in kept }
    }

    /**
     * If StatFs throws, this reports 0 free bytes, and that 0 is what the planner and
     * mwmMigrationStart receive.
     */
    fun freeBytes(context: Context): Long =
        runCatching { StatFs(MwmDataDir.resolve(context).path).availableBytes }.getOrDefault(0)

    /**
     * Produces the same {region_id, old_bytes} shape that keptRegions and parsePersisted read
     * back.
     */
    private fun detectedJson(regions: List<Detected>): String {
        val array = JSONArray()
        regions.forEach {
            array.put(JSONObject().put("region_id", it.regionId).put("old_bytes", it.oldBytes))
        }
        return array.toString()
    }

    /**
     * A null set is sent as an empty string, while an empty set is sent as "[]". This keeps "no
     * explicit choice" and "nothing chosen" distinct in what goes to the planner.
     */
    private fun listJson(set: Set<String>?): String = if (set == null) "" else JSONArray(set.toList()).toString()

    /**
     * A missing array yields an empty list instead of throwing.
     */
    private fun strings(a: JSONArray?): List<String> = if (a == null) emptyList() else (0 until a.length()).map { a.getString(it) }

    // ---- startup hook (onAppStart) ----

    /** Startup hook: reattaches an unfinished migration or offers a new one. */
    fun onAppStart(context: Context) {
        // With the bootstrap disabled, startup neither reattaches nor offers anything.
        if (!MwmClientBootstrap.isEnabled()) return
        // The application context is captured because the queued work can outlive the calling
        // component.
        val appContext = context.applicationContext
        executor.execute {
            val dataDir = dataDir(appContext).absolutePath
            val state = readPersisted(appContext)
            // An in-progress state is checked before the decision state. Only when neither applies
            // does startup fall through to detection and the offer.
            when {
                // in progress → reattach; running states are resumed
                state?.inProgress == true -> {
                    // wifiOnlyTouched is set so that a later replan keeps the persisted Wi-Fi
                    // choice instead of the plan's default.
                    update { it.copy(persisted = state, progressVisible = true, wifiOnly = state.wifiOnly, wifiOnlyTouched = true) }
                    refreshProgress(appContext)
                    // Paused and failed runs are shown on the panel but deliberately not
                    // restarted.
                    if (state.status in setOf("queued", "running", "waiting_wifi", "waiting_network")) {
                        Log.i(TAG, "resume after restart status=${state.status}")
                        // The service is started from the main thread via the handler.
                        main.post { MwmMigrationService.start(appContext, "no.welmevex.app.MWM_MIGRATION_RESUME") }
                    }
                    return@execute
                }
                // verified but undecided
                state?.needsDecision == true -> {
                    // The persisted state is stored first so that openDoneDialog can use it
                    // without reading it again.
                    update { it.copy(persisted = state) }
                    main.post { openDoneDialog(appContext) }
                    return@execute
                }
            }
            val detected = detectPending(appContext)
            // The && short-circuits, so the JNI offer check is skipped entirely when nothing is
            // pending.
            val shouldOffer = detected.isNotEmpty() && mwmMigrationShouldOffer(dataDir)
            Log.i(TAG, "start detected=${detected.map { it.regionId to it.oldBytes }} offer=$shouldOffer")
            // Detected regions and persisted state are recorded even when no offer is made, so
            // later UI reflects them.
            update { it.copy(detected = detected, persisted = state) }
            if (shouldOffer) {
                // The selection and exclusions are reset here because replan's override only
                // affects the values it sends, not ui.
                update { it.copy(offerVisible = true, chooseMode = false, selected = null, excluded = emptySet()) }
                replan(appContext, refresh = false, detectedOverride = detected)
            }
        }
    }

    /** Reopens whatever state the migration is in. */
    fun openOffer(context: Context) {
        val appContext = context.applicationContext
        executor.execute {
            val state = readPersisted(appContext)
            when {
                state?.inProgress == true -> {
                    // Only the panel is shown; the service is left in whatever state it is in.
                    update { it.copy(persisted = state, progressVisible = true) }
                    refreshProgress(appContext)
                    return@execute
                }
                state?.needsDecision == true -> {
                    // ui.persisted is not set on this path; openDoneDialog falls back to reading
                    // it from disk.
                    main.post { openDoneDialog(appContext) }
                    return@execute
                }
            }
            val detected = detectPending(appContext)
            update { it.copy(offerVisible = true, chooseMode = false, detected = detected, selected = null, excluded = emptySet()) }
            if (detected.isNotEmpty()) replan(appContext, refresh = false, detectedOverride = detected)
        }
    }

    /**
     * The data directory is resolved on the caller's thread, the reminder is recorded on the
     * executor, and all migration dialogs close at once.
     */
    fun later(context: Context) {
        val dataDir = dataDir(context).absolutePath
        executor.execute { mwmMigrationRemindLater(dataDir) }
        update { it.copy(offerVisible = false, chooseMode = false, progressVisible = false) }
    }

    // ---- plan ----

    fun setChooseMode(on: Boolean) = update { it.copy(chooseMode = on) }

    fun toggleRegion(context: Context, regionId: String) {
        val plan = ui.plan ?: return
        // A null selection means every mapped row. For example, with mapped rows A and B and
        // unmapped row C, toggling A gives {B}, while toggling C gives {A, B, C}. With no plan
        // loaded yet, the toggle is ignored.
        val currentSelected = ui.selected ?: plan.rows.filter { it.mapped }.map { it.regionId }.toSet()
        val next = if (regionId in currentSelected) currentSelected - regionId else currentSelected + regionId
        update { it.copy(selected = next) }
        // Replans without an override, so the new explicit selection is kept and sent.
        replan(context)
    }

    fun toggleLeaf(context: Context, leafId: String) {
        val current = ui.excluded
        // Flips membership of a single leaf id; the other exclusions are unchanged.
        val next = if (leafId in current) current - leafId else current + leafId
        update { it.copy(excluded = next) }
        replan(context)
    }

    /**
     * `refresh` is passed through to the planner. `detectedOverride` replaces the detected
     * regions and resets the selection and exclusions before planning.
     */
    fun replan(context: Context, refresh: Boolean = false, detectedOverride: List<Detected>? = null) {
        val appContext = context.applicationContext
        // The snapshot is taken on the caller's thread. Later UI changes do not alter the request
        // already queued.
        val current = ui
        val base = if (detectedOverride != null) {
            // This reset shapes only the request. ui.selected and ui.excluded stay as they are,
            // which is why onAppStart and openOffer reset them themselves.
            current.copy(detected = detectedOverride, selected = null, excluded = emptySet())
        } else {
            current
        }
        // The loading flag and the cleared error show immediately, before the executor picks up
        // the work.
        update { it.copy(planError = null, planLoading = true) }
        executor.execute {
            val dataDir = dataDir(appContext).absolutePath
            // Free space is measured when the plan runs, not when replan was called.
            val free = freeBytes(appContext)
            // A thrown JNI or parse error is folded into the same {ok:false, error} shape, so
            // there is one failure path below.
            val response = runCatching {
                JSONObject(mwmMigrationPlan(
                    dataDir,
                    defaultPackServerBaseUrl(),
                    detectedJson(base.detected),
                    listJson(base.selected),
                    listJson(base.excluded),
                    free.toULong(),
                    refresh,
                ))
            }.getOrElse { JSONObject().put("ok", false).put("error", it.message ?: "plan failed") }
            // A missing "ok" counts as failure, because optBoolean defaults to false.
            if (!response.optBoolean("ok")) {
                val error = response.optString("error", "plan failed")
                Log.w(TAG, "plan failed: $error")
                update { it.copy(planError = error, planLoading = false) }
                return@execute
            }
            // The plan object and all its required keys must be present for parsing to succeed.
            val plan = parsePlan(response.getJSONObject("plan"))
            Log.i(
                TAG,
                "plan version=${plan.version} regions=${plan.rows.size} leaves=${plan.leaves.size} " +
                    "download=${plan.downloadBytes} needed=${plan.freeNeeded} free=${plan.freeAvailable} " +
                    "enough=${plan.enoughSpace} unmapped_old=${plan.oldBytesUnmapped}",
            )
            // The new plan replaces the old one and clears loading and error together.
            update {
                it.copy(
                    plan = plan,
                    planLoading = false,
                    planError = null,
                    // Keep an explicit user choice; otherwise use the plan's default.
                    wifiOnly = if (it.wifiOnlyTouched) it.wifiOnly else plan.wifiOnlyDefault,
                )
            }
        }
    }

    /**
     * Rows and leaves are required arrays. Each of their scalar keys is read with get*, so any
     * absent key throws JSONException. leaf_ids, shared_by and unavailable_leaves are optional and
     * default to empty.
     */
    internal fun parsePlan(j: JSONObject): Plan {
        val rows = (0 until j.getJSONArray("rows").length()).map {
            val r = j.getJSONArray("rows").getJSONObject(it)
            PlanRow(
                regionId = r.getString("region_id"),
                displayName = r.getString("display_name"),
                oldBytes = r.getLong("old_bytes"),
                mapped = r.getBoolean("mapped"),
                selected = r.getBoolean("selected"),
                leafIds = strings(r.optJSONArray("leaf_ids")),
                regionBytes = r.getLong("region_bytes"),
                note = r.optString("note").takeIf { it.isNotBlank() && it != "null" },
            )
        }
        val leaves = (0 until j.getJSONArray("leaves").length()).map {
            val l = j.getJSONArray("leaves").getJSONObject(it)
            PlanLeaf(
                id = l.getString("id"),
                displayName = l.getString("display_name"),
                bytes = l.getLong("bytes"),
                installed = l.getBoolean("installed"),
                sharedBy = strings(l.optJSONArray("shared_by")),
                mostlyOutside = l.getBoolean("mostly_outside"),
                excluded = l.getBoolean("excluded"),
            )
        }
        return Plan(
            version = j.getString("version"),
            rows = rows,
            leaves = leaves,
            unavailableLeaves = strings(j.optJSONArray("unavailable_leaves")),
            worldNeeded = j.getBoolean("world_needed"),
            downloadBytes = j.getLong("download_bytes"),
            totalBytes = j.getLong("total_bytes"),
            sharedSavedBytes = j.getLong("shared_saved_bytes"),
            freeNeeded = j.getLong("free_bytes_needed"),
            freeAvailable = j.getLong("free_bytes_available"),
            enoughSpace = j.getBoolean("enough_space"),
            spaceShortBy = j.getLong("space_short_by"),
            oldBytesSelected = j.getLong("old_bytes_selected"),
            oldBytesUnmapped = j.getLong("old_bytes_unmapped"),
            large = j.getBoolean("large"),
            wifiOnlyDefault = j.getBoolean("wifi_only_default"),
        )
    }

    fun setWifiOnly(context: Context, on: Boolean) {
        // Marking the choice as touched stops later plans from overwriting it with
        // wifiOnlyDefault.
        update { it.copy(wifiOnly = on, wifiOnlyTouched = true) }
        // This read reflects the update above only when the call is on the main thread.
        val persisted = ui.persisted
        // While a migration is in progress, persist the choice and notify the service.
        if (persisted?.inProgress == true) {
            val dataDir = dataDir(context).absolutePath
            executor.execute {
                mwmMigrationSetWifiOnly(dataDir, on)
                // The service is poked after the setting is stored, so it reads the new value.
                main.post { MwmMigrationService.poke(context.applicationContext) }
            }
        }
    }

    // ---- start ----

    fun startNow(context: Context) {
        // The request uses a ui snapshot taken now. Edits made after the tap are not part of this
        // start.
        val appContext = context.applicationContext
        val state = ui
        // The previous start error is cleared before the new attempt.
        update { it.copy(startError = null) }
        executor.execute {
            val dataDir = dataDir(appContext).absolutePath
            val free = freeBytes(appContext)
            val wifi = state.wifiOnly
            val response = runCatching {
                JSONObject(mwmMigrationStart(
                    dataDir,
                    defaultPackServerBaseUrl(),
                    detectedJson(state.detected),
                    listJson(state.selected),
                    listJson(state.excluded),
                    free.toULong(),
                    wifi,
                ))
            }.getOrElse { JSONObject().put("ok", false).put("error", it.message ?: "start failed") }
            // A failure leaves the offer open and shows startError. Nothing is started.
            if (!response.optBoolean("ok")) {
                val error = response.optString("error", "start failed")
                Log.w(TAG, "start failed: $error")
                update { it.copy(startError = error) }
                return@execute
            }
            // State is re-read from disk so the panel shows what the migration actually recorded.
            val persisted = readPersisted(appContext)
            Log.i(TAG, "started leaves=${persisted?.leaves?.size} wifi_only=$wifi")
            update { it.copy(offerVisible = false, chooseMode = false, persisted = persisted, progressVisible = true) }
            // The UI switches from offer to progress panel before the service is launched on the
            // main thread.
            main.post { MwmMigrationService.start(appContext, "no.welmevex.app.MWM_MIGRATION_START") }
        }
    }

    // ---- progress panel actions ----

    fun pause(context: Context) {
        // Pause, resume and cancel are only intents to the service; the UI state is refreshed
        // elsewhere.
        MwmMigrationService.start(context.applicationContext, "no.welmevex.app.MWM_MIGRATION_PAUSE")
    }

    fun resume(context: Context) {
        MwmMigrationService.start(context.applicationContext, "no.welmevex.app.MWM_MIGRATION_RESUME")
    }

    fun cancelMigration(context: Context) {
        val appContext = context.applicationContext
        MwmMigrationService.start(appContext, "no.welmevex.app.MWM_MIGRATION_CANCEL")
        // Local state is cleared at once, without waiting for the service to finish cancelling.
        update { it.copy(persisted = null, progressVisible = false, progress = Progress()) }
    }

    /**
     * Hides the panel only; the migration keeps running.
     */
    fun hideProgress() = update { it.copy(progressVisible = false) }

    fun showProgress(context: Context) {
        update { it.copy(progressVisible = true) }
        // Reading progress involves JNI and disk, so it runs on the executor.
        executor.execute { refreshProgress(context.applicationContext) }
    }

    /**
     * Runs on the caller's thread. Callers are the executor, onAppStart's task and onVerified's
     * thread, never the main-thread UI path.
     */
    fun refreshProgress(context: Context) {
        val dataDir = dataDir(context).absolutePath
        val state = readPersisted(context)
        val progress = runCatching {
            val j = JSONObject(mwmMigrationProgress(dataDir))
            // Missing keys read as 0 or false, and a failed read falls back to an empty Progress.
            Progress(j.optLong("done"), j.optLong("total"), j.optBoolean("running"))
        }.getOrDefault(Progress())
        update { it.copy(persisted = state, progress = progress) }
        // Opens the decision dialog once after verification. A non-null done blocks repeats, and
        // openDoneDialog checks again on the main thread.
        if (state?.needsDecision == true && ui.done == null) {
            main.post { openDoneDialog(context.applicationContext) }
        }
    }

    fun readPersisted(context: Context): Persisted? = parsePersisted(mwmMigrationState(dataDir(context).absolutePath))

    internal fun parsePersisted(text: String): Persisted? {
        // A blank text or the literal text "null" means no migration has been recorded.
        if (text.isBlank() || text == "null") return null
        // Unparseable JSON is treated the same as no state.
        val roots = runCatching { JSONObject(text) }.getOrNull() ?: return null
        val oldRegions = roots.optJSONArray("old_regions")
        return Persisted(
            version = roots.optString("version"),
            status = roots.optString("status"),
            leaves = strings(roots.optJSONArray("leaves")),
            oldRegions = if (oldRegions == null) emptyList() else (0 until oldRegions.length()).map {
                // Entries here are read with required getters, unlike the top-level fields.
                val entry = oldRegions.getJSONObject(it)
                Detected(entry.getString("region_id"), entry.getLong("old_bytes"))
            },
            wifiOnly = roots.optBoolean("wifi_only", true),
            downloadBytes = roots.optLong("download_bytes"),
            error = roots.optString("error").takeIf { it.isNotBlank() && it != "null" },
            decision = roots.optString("old_maps_decision", "pending"),
            bytesFreed = roots.optLong("bytes_freed"),
        )
    }

    // ---- decision sheet ----

    fun openDoneDialog(context: Context) {
        val appContext = context.applicationContext
        // Prefers the in-memory state, then disk. Without either, no dialog opens.
        val persisted = ui.persisted ?: readPersisted(appContext) ?: return
        // Only one decision dialog is active at a time, until closeDone clears it.
        if (ui.done != null) return
        // The progress panel is hidden and a "verifying" dialog appears before the slow check
        // starts.
        update { it.copy(persisted = persisted, progressVisible = false, done = DoneInfo(verifying = true)) }
        executor.execute {
            val dataDir = dataDir(appContext).absolutePath
            // A JNI or parse failure gives a null response, which yields verified = false and
            // error = null.
            val response = runCatching { JSONObject(mwmMigrationVerify(dataDir)) }.getOrNull()
            val verified = response?.optBoolean("ok") == true
            // Sums the current on-disk size of each old region. For example, 120 + 300 gives 420
            // bytes.
            val oldBytes = persisted.oldRegions.sumOf { DownloadedRegionDelete.measureBytes(appContext, dataDir(appContext), it.regionId) }
            Log.i(TAG, "deep verify ok=$verified err=${response?.optString("error")} old_bytes=$oldBytes")
            update {
                it.copy(done = DoneInfo(
                    verifying = false,
                    verified = verified,
                    error = response?.optString("error"),
                    oldBytes = oldBytes,
                    result = null,
                ))
            }
        }
    }

    internal fun onVerified(context: Context) {
        val appContext = context.applicationContext
        // A separate thread is used, so this runs alongside executor tasks rather than queued
        // behind them.
        Thread {
            // Failure to open the session is ignored so that refreshing still proceeds.
            runCatching { ComapsSessionBootstrap.ensureOpen(appContext, true) }
            // Map registration is posted to the main thread and skipped when no backend exists.
            main.post { ComapsDrape.backend?.registerMaps() }
            MwmMapDownloader.refreshInstalled(appContext)
            // Done last, so the refreshed state can trigger the decision dialog.
            refreshProgress(appContext)
        }.start()
    }

    fun deleteOldMaps(context: Context) {
        val appContext = context.applicationContext
        val persisted = ui.persisted ?: return
        // Deletion is refused unless deep verification succeeded in this dialog.
        if (ui.done?.verified != true) return
        executor.execute {
            val root = dataDir(appContext)
            var freed = 0L
            val failures = mutableListOf<String>()
            for (old in persisted.oldRegions) {
                val result = DownloadedRegionDelete.delete(appContext, root, old.regionId)
                // Bytes count only for successful deletions; each failure is recorded as "id:
                // message". For example, A freeing 120 and B failing with "busy" gives freed = 120
                // and a result of "partial:B: busy".
                if (result.ok) freed += result.bytesFreed else failures.add("${old.regionId}: ${result.message}")
            }
            Log.i(TAG, "old maps deleted freed=$freed failed=$failures")
            // The decision is recorded as "deleted" with the freed total even when some regions
            // failed.
            mwmMigrationOldMapsDecision(root.absolutePath, "deleted", freed.toULong())
            // The installed-maps snapshot is refreshed so later detection no longer sees the
            // removed regions.
            runCatching { InstalledMaps.refresh(appContext) }
            update {
                // If the dialog was closed meanwhile, a fresh DoneInfo is created to hold the
                // result.
                val done = (it.done ?: DoneInfo()).copy(
                    result = if (failures.isEmpty()) "deleted" else "partial:${failures.joinToString("; ")}",
                    oldBytes = freed,
                )
                // The state is re-read so persisted reflects the recorded decision.
                it.copy(done = done, persisted = readPersisted(appContext))
            }
        }
    }

    fun keepOldMaps(context: Context) {
        val appContext = context.applicationContext
        executor.execute {
            // Keeping records "kept" with 0 bytes freed and does not require verification.
            mwmMigrationOldMapsDecision(dataDir(appContext).absolutePath, "kept", 0u)
            Log.i(TAG, "old maps kept")
            update {
                val done = (it.done ?: DoneInfo()).copy(result = "kept")
                it.copy(done = done, persisted = readPersisted(appContext))
            }
        }
    }

    /**
     * Clearing done lets openDoneDialog and refreshProgress open the dialog again.
     */
    fun closeDone() = update { it.copy(done = null) }

    // ---- Settings → Storage ----

    fun showStorage(show: Boolean) = update { it.copy(storageVisible = show) }

    // ---- service intent factory ----

    fun serviceIntent(context: Context, action: String): Intent =
        Intent(context, MwmMigrationService::class.java).setAction(action)
}
