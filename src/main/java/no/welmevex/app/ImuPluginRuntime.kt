/*
 * Keeps one process-wide host for the IMU guest. attach counts an owner's start and stop events
 * and launches initialization in the background. ensureInitialized configures the native side with
 * the files directory and a sensor backend, installs the guest from assets, then marks the
 * controller initialized. reconcile is the only place that starts or cancels the coroutine running
 * controller.runLoop; it runs after enabling, start and stop events, and successful
 * initialization. The loop job and the started count are guarded by lock.
 */
package no.welmevex.app

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import uniffi.navi.imuPluginConfigure
import uniffi.navi.imuPluginInstallGuest

/**
 * Loads/installs the IMU guest plugin and owns the host loop that ticks it.
 *
 * Lifetime is process-wide and the controller is created lazily.
 */
object ImuPluginRuntime {
    private const val PLUGIN_NAME = "imu"

    /**
     * SupervisorJob keeps one failed child from cancelling the scope, so later launches still run.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val lock = Any()
    /**
     * Set by the first caller and cleared only on failure, which lets a later call retry.
     */
    private val initStarted = AtomicBoolean(false)
    private var loop: Job? = null
    /**
     * Number of owners between ON_START and ON_STOP, read and written only under lock.
     */
    private var startedActivities = 0

    val controller: ImuPluginController by lazy {
        ImuPluginController(api = UniffiImuPluginApi)
    }

    /**
     * Register lifecycle observation; loads the plugin in the background.
     */
    fun attach(context: Context, owner: LifecycleOwner) {
        // Only the application context reaches the launched initialization, not the passed-in
        // context.
        val appContext = context.applicationContext
        owner.lifecycle.addObserver(
            LifecycleEventObserver { _, event ->
                when (event) {
                    Lifecycle.Event.ON_START -> setStarted(true)
                    Lifecycle.Event.ON_STOP -> setStarted(false)
                    else -> Unit
                }
            },
        )
        scope.launch { ensureInitialized(appContext) }
    }

    /** Lazy bootstrap: configure + install guest. No-op once established; retries on failure. */
    fun ensureInitialized(context: Context) {
        // Only the caller that flips the flag proceeds; any other call returns at once, even while
        // the first attempt is still running.
        if (!initStarted.compareAndSet(false, true)) return
        try {
            val dir = context.filesDir
            val backend = ImuSensorBackend(AndroidSensorSource(context))
            val configured = imuPluginConfigure(dir.absolutePath, backend)
            // Any reply other than exactly "OK" throws IllegalStateException, which the catch
            // below turns into the unavailable state.
            if (configured != "OK") error("imu configure: $configured")
            installGuestFromAssets(context)
            controller.markInitialized()
            // Re-evaluates the loop now that initialization has completed.
            reconcile()
        } catch (e: Exception) {
            initFailed(e)
        } catch (e: LinkageError) {
            initFailed(e)
        }
    }

    private fun initFailed(e: Throwable) {
        initStarted.set(false)
        controller.markUnavailable("IMU plugin unavailable: ${e.message}")
    }

    fun setEnabled(enabled: Boolean): String {
        val message = controller.setEnabled(enabled)
        reconcile()
        return message
    }

    private fun setStarted(started: Boolean) {
        synchronized(lock) {
            // Clamping stops extra ON_STOP events from driving the count negative: one start
            // followed by two stops gives 0, not -1.
            startedActivities = (startedActivities + if (started) 1 else -1).coerceAtLeast(0)
            controller.setForeground(startedActivities > 0)
        }
        reconcile()
    }

    private fun reconcile() {
        synchronized(lock) {
            // A finished or cancelled job counts as not running, so it is relaunched when the
            // controller still wants to run.
            val running = loop?.isActive == true
            when {
                controller.shouldRun() -> {
                    if (!running) {
                        loop = scope.launch { controller.runLoop() }
                    }
                }
                running -> {
                    loop?.cancel()
                    loop = null
                }
            }
        }
    }

    /**
     * Installs the bundled guest unless this plugin version is already installed.
     * Re-runs whenever the version marker differs, so a rebuilt plugin replaces
     * an old install.
     */
    private fun installGuestFromAssets(context: Context) {
        val installed = File(context.filesDir, "plugins/$PLUGIN_NAME/.installed")
        val guest = File(context.filesDir, "plugins/$PLUGIN_NAME/plugin.wasm")
        // Reinstalls unless both files exist and the marker holds exactly the fixed string written
        // below.
        if (installed.isFile && guest.isFile && installed.readText() == "39") {
            return
        }
        val manifest = context.assets.open("plugins/$PLUGIN_NAME/plugin.json").use { it.readBytes() }
        val wasm = context.assets.open("plugins/$PLUGIN_NAME/plugin.wasm").use { it.readBytes() }
        val installedMsg = imuPluginInstallGuest(manifest.decodeToString(), wasm)
        // Unlike configure, any reply that starts with "OK" counts as success.
        if (!installedMsg.startsWith("OK")) error("imu install: $installedMsg")
        installed.parentFile?.mkdirs()
        // The marker is written only after a successful install, so a failed install is retried on
        // the next initialization.
        installed.writeText("39")
    }
}
