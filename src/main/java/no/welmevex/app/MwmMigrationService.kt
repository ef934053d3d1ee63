/*
 * Runs a long migration in a native core from a foreground service, with one worker thread and
 * commands arriving as intents. Each start command maps its action to pause, cancel, poke or
 * start; a start launches the worker unless one already exists. The worker loops over persisted
 * state: it waits on a shared lock while the network is unsuitable, otherwise calls the blocking
 * run and acts on the "kind" in its JSON result. Commands and network callbacks call notifyAll on
 * that lock to cut waits short. When the worker ends, it posts teardown to the main thread, which
 * unregisters the callback and stops the service.
 */
package no.welmevex.app

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log
import androidx.core.app.NotificationCompat
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject
import uniffi.navi.defaultPackServerBaseUrl
import uniffi.navi.mwmMigrationDiscard
import uniffi.navi.mwmMigrationPause
import uniffi.navi.mwmMigrationRun
import uniffi.navi.mwmMigrationRunning
import uniffi.navi.mwmMigrationSetStatus

/**
 * Foreground service that drives the MWM migration run in the Rust core,
 * waiting for network (or Wi-Fi, when the run requires it) and keeping the
 * run alive while it lasts.
 */
class MwmMigrationService : Service() {

    /**
     * The service is only started, never bound.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * Written by the cancel command on the main thread and read by the worker loop, hence
     * volatile; once set, the loop breaks at its next check.
     */
    @Volatile private var stopRequested = false
    /**
     * Set by the pause command and cleared by start or resume. It makes a "paused" run result end
     * the loop instead of waiting for a network change.
     */
    @Volatile private var userPaused = false
    /**
     * True while a loop thread exists; the compareAndSet in onStartCommand allows at most one, and
     * loop's finally block clears it.
     */
    private val worker = AtomicBoolean(false)
    /**
     * Monitor for waitForWake; any notifyAll on it ends the current wait early so the loop
     * re-reads state.
     */
    private val lock = Object()

    /**
     * Non-null only after registration succeeded, which makes registerNetworkWatcher a no-op on
     * repeat calls.
     */
    private var callback: ConnectivityManager.NetworkCallback? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A sticky restart delivers a null intent, which is treated as a resume.
        val action = intent?.action ?: ACTION_RESUME
        Log.i(TAG, "onStartCommand action=$action")
        val app = applicationContext

        when (action) {
            ACTION_CANCEL -> {
                // Ask the Rust run to stop and wait (up to about 10 s) for it
                // to actually have stopped, then discard.
                stopRequested = true
                mwmMigrationPause()
                synchronized(lock) { lock.notifyAll() }
                Thread {
                    var waited = 0
                    // Each pass sleeps 100 ms, so the discard starts once the core reports not
                    // running or after 100 passes, whichever comes first.
                    while (mwmMigrationRunning() && waited < 100) {
                        Thread.sleep(100)
                        waited++
                    }
                    // The discard runs on this helper thread after the wait, so the main thread is
                    // never blocked. The refresh that follows lets the UI see the discarded state.
                    val dataDir = MwmMigration.dataDir(app)
                    mwmMigrationDiscard(dataDir.absolutePath)
                    MwmMigration.refreshProgress(app)
                    stopSelf()
                }.start()
                // Not sticky, so a killed process does not replay the cancel.
                return START_NOT_STICKY
            }
            ACTION_POKE -> {
                // Wake the worker so it re-checks its state.
                synchronized(lock) { lock.notifyAll() }
                return START_STICKY
            }
            ACTION_PAUSE -> {
                // Set before pausing the core, so when the blocking run returns "paused" the
                // worker breaks instead of waiting.
                userPaused = true
                mwmMigrationPause()
                val dataDir = MwmMigration.dataDir(app)
                // Persisting "paused" lets the loop's status check and a later null-intent restart
                // both see that the user paused the run.
                mwmMigrationSetStatus(dataDir.absolutePath, "paused", "")
                MwmMigration.refreshProgress(app)
                synchronized(lock) { lock.notifyAll() }
                // With no worker thread, nothing else would stop the service, so it stops here.
                if (!worker.get()) stopSelf()
                return START_NOT_STICKY
            }
            ACTION_START, ACTION_RESUME -> Unit
            else -> return START_NOT_STICKY
        }

        val persisted = MwmMigration.readPersisted(app)
        // No persisted record, or a finished run, means there is nothing to do.
        if (persisted == null || persisted.status in setOf("verified", "done")) {
            stopSelf(); return START_NOT_STICKY
        }

        // Sticky restarts deliver a null intent: don't resume a run that was
        // paused or had failed.
        if (intent == null && persisted.status in setOf("paused", "failed")) {
            stopSelf(); return START_NOT_STICKY
        }
        // Clear both flags so a start after a pause or cancel can run again.
        userPaused = false
        stopRequested = false
        // Reset a stopped or waiting run to queued before the worker picks it up.
        if (persisted.status in setOf("paused", "failed", "waiting_wifi", "waiting_network")) {
            mwmMigrationSetStatus(MwmMigration.dataDir(app).absolutePath, "queued", "")
        }

        // A start via startForegroundService must reach startForeground; if the system refuses,
        // the service stops instead of running in the background.
        if (!startForegroundSafely(initialNotification(persisted.leaves.size))) {
            stopSelf(); return START_NOT_STICKY
        }
        // Registered before the worker starts, so network changes can wake its first wait.
        registerNetworkWatcher()
        // Only the caller that flips false to true starts a thread. A second start while a worker
        // runs just wakes it so it re-reads the reset state.
        if (worker.compareAndSet(false, true)) {
            Thread({ loop(app) }, "mwm-migration-run").apply { isDaemon = true; start() }
        } else {
            synchronized(lock) { lock.notifyAll() }
        }
        return START_STICKY
    }

    /**
     * Catches every Throwable so the caller gets false and stops itself instead of crashing.
     */
    private fun startForegroundSafely(n: Notification): Boolean = try {
        // From Q the data-sync foreground type is passed explicitly; older versions use the
        // two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(
                NOTIF_ID, n, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC,
            )
        } else {
            startForeground(NOTIF_ID, n)
        }
        true
    } catch (t: Throwable) {
        Log.w(TAG, "startForeground refused: ${t.message}")
        false
    }

    // The same validated-internet check as the map's, which holds it.
    private fun online(cm: ConnectivityManager): Boolean = BasemapStyleResolver.hasNetwork(this)

    /**
     * True only when there is an active network with known capabilities, that network passes the
     * online check, and it has NOT_METERED.
     */
    private fun unmetered(cm: ConnectivityManager): Boolean {
        val net = cm.activeNetwork ?: return false
        val caps = cm.getNetworkCapabilities(net) ?: return false
        return online(cm) &&
            caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
    }

    private fun registerNetworkWatcher() {
        if (callback != null) return
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Available, lost and changed capabilities all route to wake, so any change to the default
        // network makes the worker re-check.
        val cb = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) { wake() }
            override fun onLost(network: Network) { wake() }
            override fun onCapabilitiesChanged(
                network: Network, caps: NetworkCapabilities,
            ) { wake() }
            private fun wake() {
                // Wi-Fi-only runs pause when the active network turns metered.
                val app = applicationContext
                val p = MwmMigration.readPersisted(app)
                if (p != null && p.wifiOnly &&
                    p.status == "running" && !unmetered(cm)
                ) {
                    Log.i(TAG, "left unmetered network: pausing for Wi-Fi")
                    mwmMigrationPause()
                }
                synchronized(lock) { lock.notifyAll() }
            }
        }
        // On failure, callback stays null, so the next call tries to register again.
        runCatching { cm.registerDefaultNetworkCallback(cb) }
            .onSuccess { callback = cb }
            .onFailure { Log.w(TAG, "network callback failed: ${it.message}") }
    }

    /**
     * Waits at most ms and returns early on notifyAll. runCatching swallows an interrupt, and a
     * spurious wakeup does no harm because the loop re-reads all state.
     */
    private fun waitForWake(ms: Long) {
        synchronized(lock) {
            runCatching { lock.wait(ms) }
        }
    }

    /** The whole run, on one background thread. */
    private fun loop(app: Context) {
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val dataDir = MwmMigration.dataDir(app)
        var progressPoller: Thread? = null
        try {
            // Refreshes progress and the notification every 1.5 s while the run call blocks;
            // interrupted and joined in the finally block, so it posts no progress after it.
            progressPoller = Thread {
                while (!Thread.currentThread().isInterrupted) {
                    MwmMigration.refreshProgress(app)
                    updateNotification(app)
                    try { Thread.sleep(1500) } catch (_: InterruptedException) { break }
                }
            }.apply { isDaemon = true; start() }
            // Checks run in a fixed order: stop request, finished, paused, Wi-Fi, network, then
            // the run itself. Each wait branch persists a status and continues, so state is
            // re-read after every wake.
            while (true) {
                if (stopRequested) break
                val p = MwmMigration.readPersisted(app)
                if (p == null || p.status in setOf("verified", "done")) break
                if (userPaused || p.status == "paused") {
                    Log.i(TAG, "paused by user"); break
                }
                // This comes before the general online check, so a Wi-Fi-only run reports
                // waiting_wifi even when there is no network at all.
                if (p.wifiOnly && !unmetered(cm)) {
                    Log.i(
                        TAG,
                        if (online(cm)) "waiting for Wi-Fi (wifi_only, active " +
                            "network is metered)" else "waiting for Wi-Fi (no network)",
                    )
                    mwmMigrationSetStatus(dataDir.absolutePath, "waiting_wifi", "")
                    waitForWake(15_000); continue
                }
                if (!online(cm)) {
                    Log.i(TAG, "no network, waiting")
                    mwmMigrationSetStatus(dataDir.absolutePath, "waiting_network", "")
                    waitForWake(15_000); continue
                }

                Log.i(TAG, "run start status=${p.status} leaves=${p.leaves.size}")
                // The run blocks this thread until the core returns. A thrown error becomes a
                // "failed" JSON object, so the else branch ends the loop rather than the exception
                // escaping.
                val r = runCatching {
                    JSONObject(
                        mwmMigrationRun(dataDir.absolutePath, defaultPackServerBaseUrl()),
                    )
                }.getOrElse { e -> JSONObject().put("kind", "failed").put("message", e.message ?: "run threw") }
                val kind = r.optString("kind")
                Log.i(TAG, "run end kind=$kind message=${r.optString("message")}")

                when (kind) {
                    "verified" -> {
                        MwmMigration.onVerified(app)
                        notifyDone(app)
                        break
                    }
                    "paused" -> { if (userPaused || stopRequested) break
                        // The run paused itself, not the user: wait for a
                        // network change before resuming.
                        mwmMigrationSetStatus(dataDir.absolutePath, "waiting_wifi", "")
                        waitForWake(15_000) }
                    "waiting_network" -> waitForWake(15_000)
                    else -> break // failed or unknown
                }
            }
        } finally {
            // Interrupt, then join, so the final refresh below is the last progress update.
            progressPoller?.interrupt()
            progressPoller?.join()
            MwmMigration.refreshProgress(app)
            // Cleared before the post, so a start arriving in between launches a new worker, and
            // the check below then skips teardown.
            worker.set(false)
            // The teardown runs on the main thread, where onStartCommand runs, and is skipped when
            // a start there has already launched a new worker.
            Handler(Looper.getMainLooper()).post {
                if (worker.get()) return@post
                callback?.let {
                    runCatching {
                        (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
                            .unregisterNetworkCallback(it)
                    }
                }
                callback = null
                // Removes the ongoing progress notification; the done notification uses a
                // different ID and stays.
                stopForeground(STOP_FOREGROUND_REMOVE)
                stopSelf()
            }
        }
    }

    // ------- notifications -------

    private fun channel(): String {
        val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The channel is created once; later calls find it and reuse it.
        if (nm.getNotificationChannel(CHANNEL) == null) {
            nm.createNotificationChannel(
                NotificationChannel(
                    CHANNEL, getString(R.string.mwm_mig_channel),
                    NotificationManager.IMPORTANCE_LOW,
                ),
            )
        }
        return CHANNEL
    }

    private fun contentIntent(): PendingIntent {
        val intent = Intent(this, MainActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or
            PendingIntent.FLAG_IMMUTABLE
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one PendingIntent
        // that opens MainActivity.
        return PendingIntent.getActivity(this, 0, intent, flags)
    }

    private fun initialNotification(
        leaves: Int,
    ): android.app.Notification =
        NotificationCompat.Builder(this, channel())
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setContentTitle(getString(R.string.mwm_mig_notif_title))
            .setContentText(getString(R.string.mwm_mig_notif_starting, leaves))
            .setOngoing(true).setOnlyAlertOnce(true)
            .setContentIntent(contentIntent())
            .build()

    /**
     * Called from the poller every 1.5 s. Waiting statuses show a waiting text; all other statuses
     * show done and total bytes.
     */
    private fun updateNotification(app: Context) {
        val p = MwmMigration.readPersisted(app) ?: return
        val progress = MwmMigration.ui.progress
        val text = when (p.status) {
            "waiting_wifi" -> getString(R.string.mwm_mig_status_waiting_wifi)
            "waiting_network" -> getString(R.string.mwm_mig_status_waiting_network)
            else -> getString(
                R.string.mwm_mig_notif_progress,
                formatBytes(progress.done), formatBytes(progress.total),
            )
        }
        val n = NotificationCompat.Builder(this, channel())
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setContentTitle(getString(R.string.mwm_mig_notif_title))
            .setContentText(text)
            .setOngoing(true).setOnlyAlertOnce(true)
            .setContentIntent(contentIntent())
        // A zero total shows no bar, which also avoids dividing by zero.
        if (progress.total > 0) {
            n.setProgress(
                100,
                (progress.done * 100 / progress.total).toInt().coerceIn(0, 100),
                false,
            )
        }
        (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            .notify(NOTIF_ID, n.build())
    }

    /**
     * Posted under NOTIF_ID_DONE so removing the foreground notification does not remove it;
     * auto-cancel clears it on tap.
     */
    private fun notifyDone(app: Context) {
        val n = NotificationCompat.Builder(this, channel())
            .setSmallIcon(android.R.drawable.stat_sys_download_done)
            .setContentTitle(getString(R.string.mwm_mig_notif_title))
            .setContentText(getString(R.string.mwm_mig_notif_done))
            .setAutoCancel(true)
            .setContentIntent(contentIntent())
            .build()
        (app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            .notify(NOTIF_ID_DONE, n)
    }

    /**
     * Unregisters here as well, in case the service is destroyed before the posted teardown runs.
     */
    override fun onDestroy() {
        callback?.let {
            runCatching {
                (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
                    .unregisterNetworkCallback(it)
            }
        }
        callback = null
        super.onDestroy()
    }

    companion object {
        private const val TAG = "MwmMigrationSvc"
        private const val CHANNEL = "mwm_migration"
        /**
         * The progress and done notifications need distinct IDs so one does not replace the other.
         */
        private const val NOTIF_ID = 7107
        private const val NOTIF_ID_DONE = 7108

        const val ACTION_START = "no.welmevex.app.MWM_MIGRATION_START"
        const val ACTION_RESUME = "no.welmevex.app.MWM_MIGRATION_RESUME"
        const val ACTION_PAUSE = "no.welmevex.app.MWM_MIGRATION_PAUSE"
        const val ACTION_CANCEL = "no.welmevex.app.MWM_MIGRATION_CANCEL"
        const val ACTION_POKE = "no.welmevex.app.MWM_MIGRATION_POKE"

        /// Start the service with [action]. Pause, cancel and poke go through a
        /// plain `startService`; every other action uses `startForegroundService`.
        fun start(context: Context, action: String) {
            val intent = Intent(context, MwmMigrationService::class.java).setAction(action)
            runCatching {
                // These actions never reach startForeground in onStartCommand, which a
                // startForegroundService start requires.
                if (action == ACTION_PAUSE || action == ACTION_CANCEL || action == ACTION_POKE) {
                    context.startService(intent)
                } else {
                    context.startForegroundService(intent)
                }
            }.onFailure { Log.w(TAG, "start $action refused: ${it.message}") }
        }

        /**
         * Wakes a running worker to re-check its state; it never launches a new one.
         */
        fun poke(context: Context) = start(context, ACTION_POKE)
    }
}
