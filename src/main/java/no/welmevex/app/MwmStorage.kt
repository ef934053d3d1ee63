package no.welmevex.app

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.compose.runtime.mutableStateOf
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.json.JSONObject
import uniffi.navi.defaultPackServerBaseUrl
import uniffi.navi.mwmMigrationForgetKept
import uniffi.navi.mwmMigrationVerify
import uniffi.navi.mwmStorageDeleteLeaf
import uniffi.navi.mwmStorageDeleteOldReleases
import uniffi.navi.mwmStorageSummary

/**
 * Storage state for the installed map files. The summary arrives as JSON from
 * the native library. All filesystem work is serialized on one background
 * executor so refreshes and deletes never interleave.
 */
object MwmStorage {
    /**
     * A single installed map file as shown in the list. In parse, bytes is the sum of mwm_bytes
     * and sidecar_bytes, so a leaf with 120 and 30 reports 150.
     */
    data class Leaf(val id: String, val name: String, val bytes: Long, val hasSidecar: Boolean)
    /**
     * Holds the installed maps under one heading. bytes comes directly from the summary's
     * total_bytes and is not computed from leaves here.
     */
    data class Group(val id: String, val name: String, val bytes: Long, val leaves: List<Leaf>)

    /**
     * Update information, present only when the summary JSON contains an update object. installed
     * is null when the summary gives a blank or literal "null" version.
     */
    data class Update(
        val installed: String?,
        val current: String,
        val available: Boolean,
        val bytes: Long,
    )

    /**
     * A snapshot that is only ever replaced whole through copy on the main thread. The default
     * loading = true means the screen shows a loading state until the first refresh posts its
     * result.
     */
    data class State(
        val loading: Boolean = true,
        val version: String? = null,
        val groups: List<Group> = emptyList(),
        val leafCount: Int = 0,
        val worldBytes: Long = 0,
        val stagingBytes: Long = 0,
        val otherReleaseBytes: Long = 0,
        val totalBytes: Long = 0,
        val update: Update? = null,
        val online: Boolean = false,
        val message: String? = null,
        /** Pre-migration rkyv regions kept alongside the new maps. */
        val oldRegions: List<MwmMigration.Detected> = emptyList(),
        val pendingOldRegions: Int = 0,
    )

    private const val TAG = "MwmStorage"

    /**
     * Because this is a single thread, tasks run one at a time in submission order, so a delete
     * always finishes before a refresh it queues. As a daemon thread, it does not keep the process
     * alive.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor { r ->
        Thread(r, "mwm-storage").apply { isDaemon = true }
    }
    /**
     * Every write to _state is posted through this handler, so the Compose state changes only on
     * the main thread.
     */
    private val main = Handler(Looper.getMainLooper())
    // Compose-observable state.
    private val _state = mutableStateOf(State())
    /**
     * Returns the current snapshot. When read during composition, it subscribes that composition
     * to later replacements.
     */
    val state: State get() = _state.value

    /** Reload the storage summary off-thread. */
    fun refresh(context: Context, network: Boolean = false) {
        val app = context.applicationContext
        // This is posted before the background task is queued, so the main thread sees loading =
        // true before the task's final post replaces the state.
        main.post { _state.value = _state.value.copy(loading = true) }
        executor.execute {
            val dir = MwmMigration.dataDir(app)
            // Any exception, from the native call or from the JSON getters in parse, becomes a
            // failure here instead of escaping the executor.
            val result = runCatching {
                parse(mwmStorageSummary(dir.absolutePath, defaultPackServerBaseUrl(), network))
            }.onFailure { Log.w(TAG, "summary failed", it) }
            // On failure the screen gets empty totals and groups, loading off, and the exception
            // text as the message.
            val base = result.getOrElse { State(loading = false, message = it.message) }
            // Pre-migration regions still on disk, with their measured size.
            val old = MwmMigration.keptRegions(app)
                .map { MwmMigration.Detected(it.regionId, DownloadedRegionDelete.measureBytes(app, dir, it.regionId)) }
                .filter { it.oldBytes > 0L }
            // This is only a count of regions that detectPending reports, stored for the screen.
            val pending = MwmMigration.detectPending(app).size
            Log.i(TAG, "summary version=${base.version} leaves=${base.leafCount} groups=${base.groups.map { it.name to it.bytes }} " +
                "world=${base.worldBytes} staging=${base.stagingBytes} older_releases=${base.otherReleaseBytes} " +
                "update=${base.update} old_rkyv=${old.map { it.regionId to it.oldBytes }}")
            // copy keeps the summary's message, else the last result's (an action's refresh does
            // not fetch; one that fetches, as on entering the screen, starts without it).
            main.post { _state.value = base.copy(oldRegions = old, pendingOldRegions = pending, message = base.message ?: _state.value.message.takeUnless { network }) }
        }
    }

    /**
     * Delete one leaf natively. On success the map registration is dropped,
     * the session reopened and the installed list reloaded.
     */
    fun deleteLeaf(context: Context, leafId: String) {
        val app = context.applicationContext
        executor.execute {
            val dir = MwmMigration.dataDir(app)
            // The native call answers with JSON. Only its ok and error fields are read below.
            val r = JSONObject(mwmStorageDeleteLeaf(dir.absolutePath, leafId))
            Log.i(TAG, "delete leaf $leafId -> $r")
            // The outcome is applied on the main thread. Its post is queued before the loading
            // post from the refresh below, so an error message is already set when the refresh
            // task copies it forward.
            main.post {
                if (r.optBoolean("ok")) {
                    runCatching { ComapsDrape.backend?.deregisterMap(leafId) }
                    // Reopen the session in the background.
                    Thread { runCatching { ComapsSessionBootstrap.ensureOpen(app, true) } }.start()
                    MwmMapDownloader.refreshInstalled(app)
                } else {
                    // optString gives an empty string if the native result has no error field.
                    _state.value = _state.value.copy(message = r.optString("error"))
                }
            }
            // Called from the executor thread, so the summary reload queues behind this task. With
            // network false, a failed delete's message survives when the new summary has none.
            refresh(app)
        }
    }

    /** Delete the older release dirs. */
    fun deleteOldReleases(context: Context) {
        val app = context.applicationContext
        executor.execute {
            val dir = MwmMigration.dataDir(app)
            val r = JSONObject(mwmStorageDeleteOldReleases(dir.absolutePath))
            Log.i(TAG, "delete old releases -> $r")
            // The native result is only logged. The screen learns the new sizes from the refresh.
            refresh(app)
        }
    }

    /** Delete one pre-migration region. */
    fun deleteOldRegion(context: Context, regionId: String) {
        val app = context.applicationContext
        executor.execute {
            val dir = MwmMigration.dataDir(app)
            // Never delete old maps unless the new ones verify.
            val verify = JSONObject(mwmMigrationVerify(dir.absolutePath))
            // A missing ok field also counts as failure, so nothing is deleted.
            if (!verify.optBoolean("ok")) {
                main.post {
                    _state.value = _state.value.copy(
                        message = "Old map kept: new maps did not verify: ${verify.optString("error")}",
                    )
                }
                // Leaves without refreshing, so only the message changes.
                return@execute
            }
            val result = DownloadedRegionDelete.delete(app, dir, regionId)
            Log.i(TAG, "delete old region $regionId ok=${result.ok} freed=${result.bytesFreed} msg=${result.message}")
            // The region is forgotten only on success, so a failed delete still lists it as a kept
            // region on the next refresh.
            if (result.ok) mwmMigrationForgetKept(dir.absolutePath, regionId)
            runCatching { InstalledMaps.refresh(app) }
            // This message is posted before the refresh's loading post, and the non-network
            // refresh carries it forward.
            main.post { _state.value = _state.value.copy(message = result.message) }
            refresh(app)
        }
    }

    /** Download every installed leaf again, then refresh with network. */
    fun update(context: Context) {
        // Uses the leaf ids from the last loaded summary. Before any summary arrives, groups is
        // empty and the call does nothing.
        val leaves = state.groups.flatMap { it.leaves }.map { it.id }
        if (leaves.isEmpty()) return
        // The completion refresh fetches from the network, which clears any earlier action message
        // unless the new summary brings its own.
        MwmMapDownloader.install(context, leaves, "Update maps") { refresh(context, network = true) }
    }

    /** Summary JSON → UI state. */
    internal fun parse(json: String): State {
        // The get* accessors throw JSONException on missing or mistyped keys. refresh turns that
        // into a state with a message.
        val o = JSONObject(json)
        val s = o.getJSONObject("summary")
        val groups = (0 until s.getJSONArray("groups").length()).map { i ->
            val g = s.getJSONArray("groups").getJSONObject(i)
            Group(
                id = g.getString("id"),
                name = g.getString("display_name"),
                bytes = g.getLong("total_bytes"),
                leaves = (0 until g.getJSONArray("leaves").length()).map { j ->
                    val l = g.getJSONArray("leaves").getJSONObject(j)
                    Leaf(
                        id = l.getString("id"),
                        name = l.getString("display_name"),
                        bytes = l.getLong("mwm_bytes") + l.getLong("sidecar_bytes"),
                        hasSidecar = l.getBoolean("has_sidecar"),
                    )
                },
            )
        }
        // optString: never let org.json="null" become a visible version.
        val clean = { key: String ->
            s.optString(key).takeIf { it.isNotBlank() && it != "null" }
        }
        // Parsing always yields loading = false and no message. refresh adds the old-region
        // fields.
        return State(
            loading = false,
            version = clean("version"),
            groups = groups,
            leafCount = s.getInt("leaf_count"),
            worldBytes = s.getLong("world_bytes"),
            stagingBytes = s.getLong("staging_bytes"),
            otherReleaseBytes = s.getLong("other_release_bytes"),
            totalBytes = s.getLong("total_bytes"),
            online = o.optBoolean("online"),
            update = o.optJSONObject("update")?.let { u ->
                Update(
                    installed = u.optString("installed_version").takeIf { it.isNotBlank() && it != "null" },
                    current = u.getString("current_version"),
                    available = u.getBoolean("update_available"),
                    bytes = u.getLong("update_bytes"),
                )
            },
        )
    }
}
