/*
 * Runs a periodic native instrument-cluster tick while the plugin is initialized, enabled and at
 * least one observed lifecycle is started. attach registers lifecycle counting and starts
 * initialization in the background; ensureInitialized configures native code, installs the guest
 * from assets and applies saved preferences before reconcile decides whether the loop runs. Each
 * setter saves a preference, pushes it to native code and rebuilds the UI state from what native
 * code reports back. The loop turns the latest HUD snapshot into guidance JSON, ticks the plugin,
 * drains USB lines for that sink and publishes status through ui.
 */
package no.welmevex.app

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import uniffi.navi.ClusterCallKind
import uniffi.navi.ClusterEndpointsFfi
import uniffi.navi.ClusterSinkKindFfi
import uniffi.navi.clusterAssembleGuidanceJson
import uniffi.navi.clusterPluginConfigure
import uniffi.navi.clusterPluginDrainUsbNdjson
import uniffi.navi.clusterPluginGetEndpoints
import uniffi.navi.clusterPluginGetSinkKind
import uniffi.navi.clusterPluginInstallGuest
import uniffi.navi.clusterPluginIsEnabled
import uniffi.navi.clusterPluginSetEnabled
import uniffi.navi.clusterPluginSetEndpoints
import uniffi.navi.clusterPluginSetGuidanceJson
import uniffi.navi.clusterPluginSetSinkKind
import uniffi.navi.clusterPluginTick

/**
 * Singleton host for the bundled instrument-cluster plugin.
 *
 * Feeds published HUD snapshots into the native plugin tick and exports through the configured sink.
 */
object ClusterPluginRuntime {
    /**
     * Used to build the on-disk and asset paths under plugins/ for both the installed guest and
     * its marker.
     */
    private const val PLUGIN_NAME = "instrument-cluster"
    /**
     * Pause between loop iterations, so a tick runs roughly every 400 ms plus the time the native
     * calls take.
     */
    private const val TICK_MS = 400L

    /**
     * Set on the first initialization attempt so concurrent callers skip; reset on failure so a
     * later call can retry.
     */
    private val initStarted = AtomicBoolean(false)
    private val lock = Any()
    /**
     * Counts ON_START minus ON_STOP across every owner passed to attach; read and written only
     * under lock.
     */
    private var startedActivities = 0
    private var foreground = false
    private var loop: Job? = null

    /**
     * Holds only the newest snapshot; snapshots published between two ticks are overwritten and
     * never reach the plugin.
     */
    private val hud = AtomicReference(ClusterHudSnapshot())
    private val _ui = MutableStateFlow(ClusterPluginUiState())
    val ui: StateFlow<ClusterPluginUiState> = _ui.asStateFlow()

    /**
     * SupervisorJob keeps a failing loop or init coroutine from cancelling the scope for the other
     * coroutines.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    fun attach(
        context: Context,
        owner: LifecycleOwner,
    ) {
        // The application context is kept instead of the caller's, since it outlives the owner
        // whose lifecycle is observed.
        val app = context.applicationContext
        ClusterUsbExporter.attach(app)
        // Each attached owner adds its own observer, so two started activities give a count of 2
        // and the loop stops only after both stop.
        owner.lifecycle.addObserver(
            LifecycleEventObserver { _, event ->
                when (event) {
                    Lifecycle.Event.ON_START -> setStarted(true)
                    Lifecycle.Event.ON_STOP -> setStarted(false)
                    else -> Unit
                }
            },
        )
        // Initialization runs off the caller's thread because it reads assets, writes files and
        // calls into native code.
        scope.launch {
            ensureInitialized(app)
        }
    }

    fun ensureInitialized(context: Context) {
        if (!initStarted.compareAndSet(false, true)) return
        try {
            val root = context.filesDir.absolutePath
            // Configure must report exactly "OK"; anything else becomes an exception handled by
            // initFailed below.
            val err = clusterPluginConfigure(root)
            if (err != "OK") error("cluster configure: $err")
            installGuestFromAssets(context)
            // Saved preferences are pushed into native code before the UI state is built, so the
            // first refresh shows them.
            clusterPluginSetEnabled(MapHudPrefs.loadClusterPluginEnabled(context))
            clusterPluginSetSinkKind(MapHudPrefs.loadClusterSinkKind(context))
            val ep = MapHudPrefs.loadClusterEndpoints(context)
            clusterPluginSetEndpoints(ep.jsonUdpHost, ep.jsonUdpPort, ep.kuksaHost, ep.kuksaPort)
            // These must run before reconcile, because they set initialized to true and shouldRun
            // reads that flag from the UI state.
            _ui.value = _ui.value.copy(initialized = true)
            refreshUiFromNative()
            reconcile()
        } catch (e: Exception) {
            // LinkageError is caught separately because a missing or mismatched native library
            // raises an Error, not an Exception.
            initFailed(e)
        } catch (e: LinkageError) {
            initFailed(e)
        }
    }

    /**
     * Clears initialized so shouldRun stays false and refreshUiFromNative keeps returning early
     * until a retry succeeds.
     */
    private fun initFailed(e: Throwable) {
        initStarted.set(false)
        _ui.value =
            _ui.value.copy(
                message = "Instrument cluster unavailable: ${e.message}",
                initialized = false,
            )
    }

    /**
     * May be called from any thread; the loop picks the value up on its next tick.
     */
    fun publishHud(snapshot: ClusterHudSnapshot) {
        hud.set(snapshot)
    }

    fun setEnabled(
        context: Context,
        enabled: Boolean,
    ): String {
        MapHudPrefs.saveClusterPluginEnabled(context, enabled)
        val err = clusterPluginSetEnabled(enabled)
        // Rebuilds enabled from native code before reconcile, because shouldRun reads enabled from
        // the UI state.
        refreshUiFromNative(err)
        reconcile()
        return err
    }

    fun setSinkKind(
        context: Context,
        kind: ClusterSinkKindFfi,
    ): String {
        MapHudPrefs.saveClusterSinkKind(context, kind)
        // No reconcile here: the sink kind does not affect shouldRun, and the loop reads it from
        // native code on each tick.
        val err = clusterPluginSetSinkKind(kind)
        refreshUiFromNative(err)
        return err
    }

    /**
     * Ports are converted with toUInt, so a negative Int becomes a large unsigned value rather
     * than failing.
     */
    fun setEndpoints(
        context: Context,
        jsonUdpHost: String,
        jsonUdpPort: Int,
        kuksaHost: String,
        kuksaPort: Int,
    ): String {
        MapHudPrefs.saveClusterEndpoints(
            context,
            ClusterEndpointsFfi(
                jsonUdpHost = jsonUdpHost,
                jsonUdpPort = jsonUdpPort.toUInt(),
                kuksaHost = kuksaHost,
                kuksaPort = kuksaPort.toUInt(),
            ),
        )
        val err =
            clusterPluginSetEndpoints(
                jsonUdpHost,
                jsonUdpPort.toUInt(),
                kuksaHost,
                kuksaPort.toUInt(),
            )
        refreshUiFromNative(err)
        return err
    }

    /**
     * Defaults to keeping the current message, so a call without an error string leaves the last
     * status text in place.
     */
    private fun refreshUiFromNative(message: String? = _ui.value.message) {
        // Before initialization native code is not configured, so setters only save preferences
        // and return the native result.
        if (!_ui.value.initialized) return
        val ep = clusterPluginGetEndpoints()
        _ui.value =
            ClusterPluginUiState(
                clusterPluginIsEnabled(),
                clusterPluginGetSinkKind(),
                ep.jsonUdpHost,
                ep.jsonUdpPort.toInt(),
                ep.kuksaHost,
                ep.kuksaPort.toInt(),
                message,
                _ui.value.lastPublishPreview,
                ClusterUsbExporter.statusLine(),
                true,
            )
    }

    private fun setStarted(active: Boolean) {
        synchronized(lock) {
            // Clamping at zero keeps an unmatched ON_STOP from driving the count negative, so a
            // later ON_START still brings it to 1.
            startedActivities = (startedActivities + if (active) 1 else -1).coerceAtLeast(0)
            foreground = startedActivities > 0
        }
        reconcile()
    }

    private fun shouldRun(): Boolean {
        val state = _ui.value
        return state.initialized && state.enabled && foreground
    }

    /**
     * Starts the loop when it should run and none is active, or cancels it when it should stop;
     * repeated calls with no change do nothing.
     */
    private fun reconcile() {
        synchronized(lock) {
            // A loop that ended on its own because shouldRun turned false counts as inactive, so a
            // new one can be launched later.
            val active = loop?.isActive == true
            if (shouldRun()) {
                if (!active) {
                    loop =
                        scope.launch {
                            runLoop()
                        }
                }
            } else if (active) {
                loop?.cancel()
                loop = null
            }
        }
    }

    private suspend fun runLoop() {
        // Checks shouldRun on each pass, so the loop also ends by itself once the plugin is
        // disabled or the app leaves the foreground.
        while (scope.isActive && shouldRun()) {
            val s = hud.get()
            val guidanceJson =
                clusterAssembleGuidanceJson(
                    s.routeActive,
                    s.lat,
                    s.lon,
                    s.headingDeg,
                    s.speedKmh,
                    s.hAccM,
                    s.speedLimitKmh,
                    s.overspeed,
                    s.maneuverType,
                    s.maneuverIconKey,
                    s.maneuverDistanceM,
                    s.maneuverStreetName,
                    s.ecoEnabled,
                    s.ecoProfile,
                    s.tripEta,
                    s.tripRemainingDurationS,
                    s.tripRemainingDistanceM,
                    s.restActive,
                    s.restMinutesToBreak,
                    s.restDistanceToBreakM,
                    s.attitudeYawDeg,
                    s.attitudeRollDeg,
                    s.attitudePitchDeg,
                    s.attitudeHeadingDeg,
                    s.imuCalibrated,
                    s.routePolyline,
                    s.roadSignWarningJson,
                    s.childrenWarningJson,
                    s.cameraWarningJson,
                    s.camerasOptedIn,
                    null,
                )
            clusterPluginSetGuidanceJson(guidanceJson)
            val tick = clusterPluginTick()
            // Only the first 120 characters of the last published JSON are kept for display.
            val preview = tick.lastPublishJson?.take(120)
            val sinkError = tick.sinkError
            // A failed tick reports its own message; otherwise surface any sink error.
            val err = if (tick.kind != ClusterCallKind.OK) tick.message else sinkError
            // USB lines are drained from native code and written by the exporter only while the
            // USB NDJSON sink is selected.
            if (clusterPluginGetSinkKind() == ClusterSinkKindFfi.USB_NDJSON) {
                val lines = clusterPluginDrainUsbNdjson()
                ClusterUsbExporter.writeLines(lines)
            }
            val ep = clusterPluginGetEndpoints()
            // Positional copy keeps initialized unchanged and replaces every other field with what
            // native code and the exporter report now.
            _ui.value =
                _ui.value.copy(
                    clusterPluginIsEnabled(),
                    clusterPluginGetSinkKind(),
                    ep.jsonUdpHost,
                    ep.jsonUdpPort.toInt(),
                    ep.kuksaHost,
                    ep.kuksaPort.toInt(),
                    err,
                    preview,
                    ClusterUsbExporter.statusLine(),
                )
            delay(TICK_MS)
        }
    }

    /**
     * Skips the install when both files exist and the marker holds the expected text; otherwise
     * the bundled manifest and wasm are handed to native code.
     */
    private fun installGuestFromAssets(context: Context) {
        val marker = File(context.filesDir, "plugins/$PLUGIN_NAME/.installed")
        val wasm = File(context.filesDir, "plugins/$PLUGIN_NAME/plugin.wasm")
        // The marker holds the version of the guest that was last installed.
        if (marker.isFile && wasm.isFile && marker.readText() == "39") {
            return
        }
        val assets = context.assets
        val manifest =
            assets
                .open("plugins/$PLUGIN_NAME/plugin.json")
                .use { it.readBytes().decodeToString() }
        val wasmBytes = assets.open("plugins/$PLUGIN_NAME/plugin.wasm").use { it.readBytes() }
        val err = clusterPluginInstallGuest(manifest, wasmBytes)
        // Install accepts any result starting with "OK", unlike configure, which needs an exact
        // match.
        if (!err.startsWith("OK")) error("cluster install: $err")
        // The marker is written only after a successful install, so a failure leaves the next
        // start to retry.
        marker.parentFile?.mkdirs()
        marker.writeText("39")
    }
}

/** Maps HUD `maneuverIconKey` tokens to cluster arrow types. */
fun clusterManeuverTypeFromIcon(iconKey: String?): String? {
    // Null or blank keys map to null instead of an arrow type.
    val key = iconKey?.takeIf { it.isNotBlank() } ?: return null
    // Order matters because checks match substrings: "keep_left" also contains "left", so it must
    // come before the turn_left case, and "roundabout_left" yields roundabout. Unmatched keys are
    // returned unchanged.
    return when {
        key.contains("turnaround") || key.contains("uturn") -> "u_turn"
        key.contains("roundabout") -> "roundabout"
        key.contains("destination") -> "destination"
        key.contains("keep_left") -> "keep_left"
        key.contains("keep_right") -> "keep_right"
        key.contains("exit_left") -> "exit_left"
        key.contains("exit_right") -> "exit_right"
        key.contains("merge_left") -> "merge_left"
        key.contains("merge_right") -> "merge_right"
        key.contains("left") -> "turn_left"
        key.contains("right") -> "turn_right"
        key.contains("straight") -> "straight"
        else -> key
    }
}
