/*
 * Captures location fixes, displayed navigation ticks, route samples, standstill-shadow samples,
 * GNSS satellite stats and one-second IMU summaries as JSON lines in rotating session files.
 * setEnabled saves the pref and resolves the directory, then opens the writer through
 * applyEnabled, registers sensor listeners and logs a session header; turning diagnostics off
 * closes the writer and unregisters the listeners. Log calls only build a JSONObject and offer its
 * string to a bounded queue; one daemon thread drains that queue, appends to the current file,
 * rotates at the byte cap and writes IMU summaries. Sensor callbacks and nav logging share the
 * satellite fields, the IMU accumulator under imuLock, and the overlay snapshot polled by the UI.
 */
package no.welmevex.app

import android.Manifest
import android.annotation.SuppressLint
import android.app.AppOpsManager
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.location.GnssStatus
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.core.content.ContextCompat
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.nio.charset.StandardCharsets
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONArray
import org.json.JSONObject

/**
 * Diagnostics-only location + motion-sensor capture.
 *
 * Writes JSONL session files under `<app files>/location-diag/`. File I/O happens on a
 * background writer thread; call sites only enqueue.
 *
 * The logs directory is overridable for JVM tests. Prediction is off (`prediction: "none"`)
 * and the standstill detector is reported as disabled in the session header.
 */
@SuppressLint("StaticFieldLeak") // always `context.applicationContext` (process-lifetime), never an Activity
object LocationDiagnostics {

    /**
     * Cap of 8 MiB per session file; once writeLoop's running count reaches it, the file is closed
     * and a new one is started.
     */
    private const val DEFAULT_MAX_BYTES = 8L * 1024 * 1024
    private const val DIR_NAME = "location-diag"
    /**
     * A nav tick whose along-route distance is more than this many metres below the previous
     * tick's is flagged by maybeFlagJump as an along_drop jump.
     */
    const val JUMP_ALONG_DROP_M = 20.0
    /**
     * Only copied into each jump line as window_ms; the jump check itself compares consecutive
     * ticks only.
     */
    const val JUMP_WINDOW_MS = 30_000L
    /**
     * rotate keeps at most this many session files on disk, counting the new one it names.
     */
    private const val MAX_FILES = 4
    /**
     * When this many lines are pending, further lines are discarded and counted in droppedLines
     * instead of blocking the caller.
     */
    private const val QUEUE_CAPACITY = 2048

    /** One raw location fix as logged by [logFix]. */
    data class FixEvent(
        val wallMs: Long,
        val elapsedRealtimeMs: Long,
        val fixTimeMs: Long,
        val fixElapsedRealtimeNanos: Long,
        val fixAgeMs: Long,
        val provider: String,
        val lat: Double,
        val lon: Double,
        val accuracyM: Float?,
        val speedMps: Float?,
        val speedAccMps: Float?,
        val bearingDeg: Float?,
        val bearingAccDeg: Float?,
        val isMock: Boolean,
    )

    /** One nav/display tick as logged by [logNav]. */
    data class NavEvent(
        val wallMs: Long,
        val elapsedRealtimeMs: Long,
        val source: String,
        val lat: Double,
        val lon: Double,
        val provider: String,
        val dr: DrDiagSnapshot?,
        val predictionOffsetM: Double,
        val snapIndex: Int,
        val alongM: Double,
        val crossTrackM: Double,
        val offRoute: Boolean,
        val offRouteReason: String,
        val offRouteAction: String,
        val reroute: Boolean,
        val rerouteOriginLat: Double?,
        val rerouteOriginLon: Double?,
        val rerouteTrigger: String?,
        val fromFollowsGps: Boolean,
        val routeNotJoined: Boolean,
        val simulating: Boolean,
    )

    /**
     * Read without locking by every log call and by the sensor listeners, so that they skip work
     * while diagnostics are off.
     */
    fun isEnabled(): Boolean = enabled.get()

    /** Latest overlay snapshot (updated alongside the log lines). */
    fun overlay(): Overlay = overlay

    /** Session JSONL the writer thread is appending to (null when disabled / not open yet). */
    fun currentSessionFile(): File? = sessionFile

    // --- Test seams (JVM) ---------------------------------------------------------------

    fun setLogsDirForTest(dir: File?) {
        logsDirOverride = dir
    }

    /**
     * The writer thread checks maxBytes after every line, so a new value applies to the file
     * already open.
     */
    fun setMaxBytesForTest(bytes: Long) {
        maxBytes = bytes
    }

    // --- Lifecycle ---------------------------------------------------------------------

    /** Read the persisted pref and apply it. */
    fun restoreFromPrefs(context: Context) {
        // Goes through setEnabled, so the loaded value is saved back and the sensors and session
        // header follow it just as on a user toggle.
        setEnabled(context, MapHudPrefs.loadLocationDiagnostics(context))
    }

    /**
     * The pref is saved first, and the application context is kept because stopSensors needs it to
     * unregister the GNSS callback.
     */
    fun setEnabled(context: Context, on: Boolean) {
        MapHudPrefs.saveLocationDiagnostics(context, on)
        appContext = context.applicationContext
        // The test override is used if set, else location-diag under the external app files dir,
        // else under internal files when external storage is unavailable.
        val dir = logsDirOverride
            ?: context.getExternalFilesDir(null)?.let { File(it, DIR_NAME) }
            ?: File(context.filesDir, DIR_NAME)
        // The writer is opened and enabled is set before the header is logged, because enqueue
        // discards lines while enabled is false.
        applyEnabled(dir, on)
        if (on) {
            // startSensors calls stopSensors first, so enabling twice does not register the
            // listeners twice.
            startSensors(context.applicationContext)
            logSessionHeader(context.applicationContext)
        } else {
            // When disabling, the writer is already closed by this point; stopping the sensors
            // also resets the satellite fields to unknown.
            stopSensors()
        }
    }

    /** JVM-testable core: open/close the writer for [logsDir]. */
    fun applyEnabled(logsDir: File, on: Boolean) {
        // Each open or close runs to completion under this lock before another toggle can start,
        // so no two of them interleave.
        synchronized(lock) {
            if (!on) {
                // Cleared before the close so that concurrent log calls stop enqueuing;
                // closeWriterLocked then discards whatever is still queued.
                enabled.set(false)
                closeWriterLocked()
                resetTrackers()
                return
            }
            // A repeat enable while the writer is running keeps the current session file instead
            // of starting a new one.
            if (enabled.get() && writerThread != null) return
            // Creates the directory before the writer thread opens its file in it.
            logsDir.mkdirs()
            enabled.set(true)
            // Jump tracking, dropped-line count, overlay and IMU accumulators start fresh for each
            // new session.
            resetTrackers()
            openWriterLocked(logsDir)
        }
    }

    // --- Logging -----------------------------------------------------------------------

    /** Emit one raw location fix. */
    fun logFix(event: FixEvent) {
        // Returns early so that no JSON is built while diagnostics are off; enqueue checks the
        // flag again in case it changes in between.
        if (!enabled.get()) return
        // Absent Android fields become JSON null. Satellite fields are the latest values from the
        // GNSS callback, or -1 before any status has arrived.
        val o = JSONObject()
            .put("kind", "fix")
            .put("wall_ms", event.wallMs)
            .put("elapsed_realtime_ms", event.elapsedRealtimeMs)
            .put("fix_time_ms", event.fixTimeMs)
            .put("fix_elapsed_realtime_nanos", event.fixElapsedRealtimeNanos)
            .put("fix_age_ms", event.fixAgeMs)
            .put("provider", event.provider)
            .put("lat", event.lat)
            .put("lon", event.lon)
            .put("accuracy_m", event.accuracyM?.toDouble() ?: JSONObject.NULL)
            .put("speed_mps", event.speedMps?.toDouble() ?: JSONObject.NULL)
            .put("speed_acc_mps", event.speedAccMps?.toDouble() ?: JSONObject.NULL)
            .put("bearing_deg", event.bearingDeg?.toDouble() ?: JSONObject.NULL)
            .put("bearing_acc_deg", event.bearingAccDeg?.toDouble() ?: JSONObject.NULL)
            .put("is_mock", event.isMock)
            .put("sats_in_view", satsInView)
            .put("sats_used", satsUsed)
            .put("mean_cn0_used", if (meanCn0Used.isFinite()) meanCn0Used else JSONObject.NULL)
        enqueue(o)
    }

    /**
     * Emit the raw fix (unless it is a dead-reckoned or position-lost frame) followed by the
     * displayed nav line, in one call.
     *
     * [fromFollowsGps] / [routeNotJoined] / [simulating] are the pose-source state at the time
     * the display chain is logged.
     */
    fun logDisplayed(
        raw: Location,
        shown: Location,
        estimated: Boolean,
        positionLost: Boolean,
        dr: DrDiagSnapshot?,
        snap: RouteProgressSnapshot?,
        offRouteAction: String,
        reroute: Boolean,
        rerouteTrigger: String?,
        fromFollowsGps: Boolean,
        routeNotJoined: Boolean,
        simulating: Boolean,
    ) {
        if (!enabled.get()) return
        // One wall time and one elapsed time are shared by the fix line and the nav line, so the
        // two can be paired in the log.
        val wallMs = System.currentTimeMillis()
        val elapsed = SystemClock.elapsedRealtime()
        val rawProvider = raw.provider ?: ""
        // Frames from these synthetic providers carry no real fix, so they skip both the fix line
        // and the overlay accuracy update; only the nav line is logged.
        val isDrFrame = rawProvider == "navi-dead-reckon"
        val isLostFrame = rawProvider == "navi-position-lost"
        if (!isDrFrame && !isLostFrame) {
            // Accuracy is passed to the overlay as null when the fix has none, which the overlay
            // shows as "--".
            noteAccuracy(if (raw.hasAccuracy()) raw.accuracy else null)
            logFix(
                FixEvent(
                    wallMs = wallMs,
                    elapsedRealtimeMs = elapsed,
                    fixTimeMs = raw.time,
                    fixElapsedRealtimeNanos = raw.elapsedRealtimeNanos,
                    fixAgeMs = fixAgeMs(raw),
                    provider = rawProvider,
                    lat = raw.latitude,
                    lon = raw.longitude,
                    accuracyM = if (raw.hasAccuracy()) raw.accuracy else null,
                    speedMps = if (raw.hasSpeed()) raw.speed else null,
                    speedAccMps = if (raw.hasSpeedAccuracy()) raw.speedAccuracyMetersPerSecond else null,
                    bearingDeg = if (raw.hasBearing()) raw.bearing else null,
                    bearingAccDeg = if (raw.hasBearingAccuracy()) raw.bearingAccuracyDegrees else null,
                    isMock = locationIsMock(raw),
                ),
            )
        }
        // no_tracker when there is no route snapshot; otherwise the reason follows the snapshot's
        // offRoute flag.
        val reason = when {
            snap == null -> "no_tracker"
            snap.offRoute -> "cross_track_gt_threshold"
            else -> "on_route"
        }
        // With no snapshot, snapIndex is -1 and along/cross-track are NaN, which logNav writes as
        // null and maybeFlagJump ignores.
        logNav(
            NavEvent(
                wallMs = wallMs,
                elapsedRealtimeMs = elapsed,
                source = displayedPositionSource(shown.provider ?: "", estimated, positionLost),
                lat = shown.latitude,
                lon = shown.longitude,
                provider = shown.provider ?: "",
                dr = dr,
                predictionOffsetM = 0.0,
                snapIndex = snap?.snapIndex ?: -1,
                alongM = snap?.alongM ?: Double.NaN,
                crossTrackM = snap?.crossTrackM ?: Double.NaN,
                offRoute = snap?.offRoute == true,
                offRouteReason = reason,
                offRouteAction = offRouteAction,
                reroute = reroute,
                rerouteOriginLat = if (reroute) shown.latitude else null,
                rerouteOriginLon = if (reroute) shown.longitude else null,
                rerouteTrigger = rerouteTrigger,
                fromFollowsGps = fromFollowsGps,
                routeNotJoined = routeNotJoined,
                simulating = simulating,
            ),
        )
    }

    /** Emit one nav/display tick. */
    fun logNav(event: NavEvent) {
        // Returns early while disabled, so nothing is logged and the overlay and jump tracking are
        // not updated.
        if (!enabled.get()) return
        // Doubles that may be NaN go through num, because org.json's put rejects NaN and infinite
        // values; num turns them into JSON null.
        val o = JSONObject()
            .put("kind", "nav")
            .put("wall_ms", event.wallMs)
            .put("elapsed_realtime_ms", event.elapsedRealtimeMs)
            .put("source", event.source)
            .put("lat", event.lat)
            .put("lon", event.lon)
            .put("provider", event.provider)
            .put("prediction_offset_m", num(event.predictionOffsetM))
            .put("prediction", "none")
            .put("snap_index", event.snapIndex)
            .put("along_m", num(event.alongM))
            .put("cross_track_m", num(event.crossTrackM))
            .put("off_route", event.offRoute)
            .put("off_route_reason", event.offRouteReason)
            .put("off_route_action", event.offRouteAction)
            .put("reroute", event.reroute)
            .put("reroute_origin_lat", event.rerouteOriginLat ?: JSONObject.NULL)
            .put("reroute_origin_lon", event.rerouteOriginLon ?: JSONObject.NULL)
            .put("reroute_trigger", event.rerouteTrigger ?: JSONObject.NULL)
            .put("from_follows_gps", event.fromFollowsGps)
            .put("route_not_joined", event.routeNotJoined)
            .put("simulating", event.simulating)
            .put("standstill", event.dr?.standstill ?: JSONObject.NULL)
        // DR keys are written only when a DR snapshot exists; without one they are absent
        // entirely, while standstill is written as null.
        event.dr?.let { dr ->
            o.put("dr_mode", dr.mode.name)
                .put("dr_seed_lat", dr.seedLat ?: JSONObject.NULL)
                .put("dr_seed_lon", dr.seedLon ?: JSONObject.NULL)
                .put("dr_seed_kind", dr.seedKind)
                .put("dr_integrated_m", num(dr.integratedM))
                .put("dr_speed_mps", num(dr.speedMps))
                .put("dr_speed_uncertainty_mps", num(dr.speedUncertaintyMps))
                .put("dr_forward_axis", dr.forwardAxisState)
                .put("dr_accel_bias_mps2", num(dr.accelBiasMps2))
                .put("dr_accel_bias_confidence", num(dr.accelBiasConfidence))
                .put("dr_linear_accel_source", dr.linearAccelSource)
                .put("dr_bearing_deg", num(dr.bearingDeg))
                .put("dr_along_m", num(dr.alongM))
                .put("dr_blending", dr.blending)
        }
        // Runs before enqueue so it can still add jump=true to this nav line; any separate jump
        // line is therefore queued just ahead of the nav line.
        maybeFlagJump(event, o)
        enqueue(o)
        // The overlay is replaced as a whole copy, so the UI poll always sees one consistent
        // snapshot; accuracyM keeps the value last set by noteAccuracy.
        overlay = overlay.copy(
            satsUsed = satsUsed,
            satsInView = satsInView,
            standstill = event.dr?.standstill?.toString() ?: "n/a",
            source = event.source,
            snapIndex = event.snapIndex,
            alongM = event.alongM,
            offRoute = event.offRoute,
            hasSample = true,
        )
    }

    /** Update the accuracy shown on the overlay. */
    fun noteAccuracy(accuracyM: Float?) {
        // Skipped while disabled, so the overlay accuracy freezes at its last value until
        // resetTrackers clears it.
        if (!enabled.get()) return
        overlay = overlay.copy(accuracyM = accuracyM)
    }

    /** Shadow-mode log: state-machine samples + false/missed standstill lines. */
    fun logStandstillShadow(sample: StandstillShadowGate.Sample, drMode: String) {
        // wall_ms comes from the sample's own timestamp, while elapsed_realtime_ms is read at the
        // time of logging.
        if (!enabled.get()) return
        val o = JSONObject()
            .put("kind", "standstill_shadow")
            .put("wall_ms", sample.tMs)
            .put("elapsed_realtime_ms", SystemClock.elapsedRealtime())
            .put("dr_mode", drMode)
            .put("gate_state", sample.state.name.lowercase(Locale.ROOT))
            .put("accel_abs_mps2", sample.accelAbsMps2?.let { num(it) } ?: JSONObject.NULL)
            .put("yaw_abs_deg_per_s", sample.yawAbsDegPerS?.let { num(it) } ?: JSONObject.NULL)
            .put("gnss_speed_mps", sample.gnssSpeedMps?.let { num(it) } ?: JSONObject.NULL)
            .put(
                "gnss_accuracy_m",
                sample.gnssAccuracyM?.let { num(it.toDouble()) } ?: JSONObject.NULL,
            )
        enqueue(o)
        // One sample can yield up to three lines: the state sample, then a false_standstill line
        // and a missed_standstill line if each is flagged.
        if (sample.falseStandstill) {
            enqueue(
                JSONObject()
                    .put("kind", "false_standstill")
                    .put("wall_ms", sample.tMs)
                    .put("elapsed_realtime_ms", SystemClock.elapsedRealtime())
                    .put("dr_mode", drMode)
                    .put("gnss_speed_mps", num(sample.gnssSpeedMps ?: Double.NaN))
                    .put(
                        "gnss_accuracy_m",
                        sample.gnssAccuracyM?.let { num(it.toDouble()) } ?: JSONObject.NULL,
                    ),
            )
        }
        if (sample.missedStandstill) {
            enqueue(
                JSONObject()
                    .put("kind", "missed_standstill")
                    .put("wall_ms", sample.tMs)
                    .put("elapsed_realtime_ms", SystemClock.elapsedRealtime())
                    .put("dr_mode", drMode)
                    .put("gnss_speed_mps", num(sample.gnssSpeedMps ?: Double.NaN))
                    .put(
                        "gnss_accuracy_m",
                        sample.gnssAccuracyM?.let { num(it.toDouble()) } ?: JSONObject.NULL,
                    ),
            )
        }
    }

    /** Emit the route sample list as one line. */
    fun logRoute(
        wallMs: Long,
        samples: List<RouteSimSample>,
        fromFollowsGps: Boolean,
        routeNotJoined: Boolean,
    ) {
        if (!enabled.get()) return
        // The whole route is written as one JSON line, so a long route makes one large line that
        // still counts toward the file cap.
        val arr = JSONArray()
        for (s in samples) {
            arr.put(
                JSONObject()
                    .put("lat", s.lat)
                    .put("lon", s.lon)
                    .put("cum_m", s.cumM)
                    .put("speed_kmh", s.speedKmh),
            )
        }
        val o = JSONObject()
            .put("kind", "route")
            .put("wall_ms", wallMs)
            .put("from_follows_gps", fromFollowsGps)
            .put("route_not_joined", routeNotJoined)
            .put("samples", arr)
        enqueue(o)
    }

    /**
     * Wait (up to [timeoutMs]) until the queue has been drained by the writer thread (JVM tests).
     */
    fun flushForTest(timeoutMs: Long = 2_000L) {
        // Polls every 10 ms until the queue is empty or the deadline passes. An empty queue only
        // means the lines were taken, so the extra 30 ms covers the write still in progress.
        val deadline = SystemClock.elapsedRealtime() + timeoutMs
        while (queue.isNotEmpty() && SystemClock.elapsedRealtime() < deadline) {
            Thread.sleep(10)
        }
        // Give the writer thread time to finish the last write.
        if (writerThread != null) Thread.sleep(30)
    }

    // --- Internals ---------------------------------------------------------------------

    private val enabled = AtomicBoolean(false)
    /**
     * Guards applyEnabled and thus the opening and closing of the writer thread.
     */
    private val lock = Any()
    /**
     * Holds serialized lines. An empty string is used only as a wake-up signal and is never
     * written to the file.
     */
    private val queue = ArrayBlockingQueue<String>(QUEUE_CAPACITY)
    /**
     * Tells writeLoop to stop once the queue has been drained.
     */
    private val running = AtomicBoolean(false)

    /**
     * Swapped by the writer thread on rotation and read from other threads through
     * currentSessionFile.
     */
    @Volatile private var sessionFile: File? = null
    @Volatile private var writerThread: Thread? = null
    @Volatile private var logsDirOverride: File? = null
    @Volatile private var maxBytes: Long = DEFAULT_MAX_BYTES
    /**
     * Counts lines discarded because the queue was full; it is reset to 0 whenever a session opens
     * or closes.
     */
    @Volatile var droppedLines: Long = 0L
        private set

    // real-jump tracking
    @Volatile private var lastAlongM = Double.NaN
    /**
     * -1 means there is no previous snap, which disables the snap-back test for the next tick.
     */
    @Volatile private var lastSnapIndex = -1

    /**
     * Values shown by LocationDiagnosticsOverlay. Satellite counts of -1 mean no GNSS status yet,
     * and hasSample stays false until the first nav tick.
     */
    data class Overlay(
        val accuracyM: Float?,
        val satsUsed: Int,
        val satsInView: Int,
        val source: String,
        val standstill: String,
        val snapIndex: Int,
        val alongM: Double,
        val offRoute: Boolean,
        val hasSample: Boolean,
    )

    @Volatile private var overlay = Overlay(null, -1, -1, "", "n/a", -1, 0.0, false, false)

    /**
     * Welford running mean and variance. Adding 2, 4 and 6 gives mean 2, 3, 4 and m2 0, 2, 8, so
     * the variance is 8/2 = 4 without storing the samples.
     */
    internal class AxisAccum {
        var n = 0
        var mean = 0.0
        var m2 = 0.0 // Welford
        fun add(x: Double) {
            n++
            val d = x - mean
            mean += d / n
            m2 += d * (x - mean)
        }
        /**
         * Sample variance with an n−1 divisor; with fewer than two samples it returns 0 rather
         * than dividing by zero.
         */
        fun variance(): Double = if (n < 2) 0.0 else m2 / (n - 1)
        fun reset() {
            n = 0; mean = 0.0; m2 = 0.0
        }
    }

    /**
     * Accelerometer axes ax/ay/az and gyroscope axes gx/gy/gz are counted separately, so n_accel
     * and n_gyro can differ within one summary.
     */
    internal class ImuAccum {
        val ax = AxisAccum(); val ay = AxisAccum(); val az = AxisAccum()
        val gx = AxisAccum(); val gy = AxisAccum(); val gz = AxisAccum()
        fun reset() { ax.reset(); ay.reset(); az.reset(); gx.reset(); gy.reset(); gz.reset() }
    }

    /**
     * Guards imu: both sensor listeners add under this lock, and flushImuIfDue swaps in a fresh
     * ImuAccum under it.
     */
    internal val imuLock = Any()
    internal var imu = ImuAccum()
    /**
     * Touched only by the writer thread; 0 means the next check only starts the one-second window.
     */
    private var lastImuFlushElapsedMs = 0L

    // GNSS status, updated by the GNSS status callback
    @Volatile internal var satsInView: Int = -1
    /**
     * -1 until the first GNSS status, and reset to -1 when sensors stop; the overlay shows --/--
     * in that case.
     */
    @Volatile internal var satsUsed: Int = -1
    @Volatile internal var meanCn0Used: Double = Double.NaN

    private var gnssCallback: GnssStatus.Callback? = null
    private var imuListener: SensorEventListener? = null
    private var sensorManager: SensorManager? = null

    /**
     * Compares only with the previous nav tick. A jump is an along drop of more than 20 m between
     * finite values, or the snap index moving backwards. Example: previous along 500 m, now 470 m,
     * drop 30 m > 20 m, so the reason is along_drop.
     */
    private fun maybeFlagJump(event: NavEvent, line: JSONObject) {
        val prevAlong = lastAlongM
        val prevSnap = lastSnapIndex
        val alongDrop = prevAlong.isFinite() && event.alongM.isFinite() &&
            (prevAlong - event.alongM) > JUMP_ALONG_DROP_M
        val snapBack = prevSnap >= 0 && event.snapIndex >= 0 && event.snapIndex < prevSnap
        // Previous values are updated before the early return, so each tick is compared with the
        // one directly before it. A NaN along stored here turns off the along test for the next
        // tick.
        lastAlongM = event.alongM
        lastSnapIndex = event.snapIndex
        if (!alongDrop && !snapBack) return
        // Marks the nav line itself as well, so a reader can find the jump without matching it to
        // the separate jump line.
        line.put("jump", true)
        val jump = JSONObject()
            .put("kind", "jump")
            .put("wall_ms", event.wallMs)
            .put("elapsed_realtime_ms", event.elapsedRealtimeMs)
            .put("window_ms", JUMP_WINDOW_MS)
            .put("prev_along_m", if (prevAlong.isFinite()) prevAlong else JSONObject.NULL)
            .put("along_m", event.alongM)
            .put("delta_along_m", if (prevAlong.isFinite() && event.alongM.isFinite()) event.alongM - prevAlong else JSONObject.NULL)
            .put("prev_snap_index", prevSnap)
            .put("snap_index", event.snapIndex)
            .put("source", event.source)
            .put("reason", if (alongDrop) "along_drop" else "snap_index_back")
            .put("off_route_reason", event.offRouteReason)
            .put("reroute_trigger", event.rerouteTrigger ?: JSONObject.NULL)
        enqueue(jump)
    }

    /** One-shot session record: providers, mock-location app-op and DR settings. */
    private fun logSessionHeader(ctx: Context) {
        // Records the default DrConfig values, not any values changed later at runtime.
        val cfg = DrConfig()
        val lm = ctx.getSystemService(LocationManager::class.java)
        // Provider queries are wrapped so that a failing LocationManager leaves empty lists rather
        // than aborting the header.
        val providers = runCatching { lm?.allProviders ?: emptyList() }.getOrDefault(emptyList<String>())
        val enabledProviders = providers.filter { p ->
            runCatching { lm?.isProviderEnabled(p) == true }.getOrDefault(false)
        }
        // Any provider outside the four standard names counts as unusual, and the presence of one
        // is logged as test_provider_registered.
        val unusual = providers.filter {
            it != "gps" && it != "network" && it != "passive" && it != "fused"
        }
        val mockAppOp = mockLocationOp(ctx)
        val o = JSONObject()
            .put("kind", "session")
            .put("wall_ms", System.currentTimeMillis())
            .put("elapsed_realtime_ms", SystemClock.elapsedRealtime())
            .put("providers", JSONArray(providers))
            .put("providers_enabled", JSONArray(enabledProviders))
            .put("unusual_providers", JSONArray(unusual))
            .put("test_provider_registered", unusual.isNotEmpty())
            .put("mock_location_appop", mockAppOp)
            .put("prediction", "none")
            .put("standstill_detector", false)
            .put("dr_good_accuracy_m", cfg.goodAccuracyM)
            .put("dr_degrade_accuracy_m", cfg.gpsDegradeAccuracyM)
            .put("dr_degrade_hold_ms", cfg.gpsDegradeHoldMs)
            .put("dr_min_speed_mps", cfg.minSpeedMps)
            .put("dr_accel_deadband_mps2", cfg.accelDeadbandMps2)
        enqueue(o)
    }

    /**
     * Checks the mock-location app-op for this app's own uid and package. A missing AppOpsManager
     * or any failure gives "unavailable", and an unknown mode is written as mode_<n>.
     */
    private fun mockLocationOp(ctx: Context): String =
        runCatching {
            val appOps = ctx.getSystemService(AppOpsManager::class.java) ?: return@runCatching "unavailable"
            val mode = appOps.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_MOCK_LOCATION, android.os.Process.myUid(), ctx.packageName)
            when (mode) {
                AppOpsManager.MODE_ALLOWED -> "allowed"
                AppOpsManager.MODE_IGNORED -> "ignored"
                AppOpsManager.MODE_ERRORED -> "errored"
                AppOpsManager.MODE_DEFAULT -> "default"
                else -> "mode_$mode"
            }
        }.getOrDefault("unavailable")

    /**
     * Maps NaN and infinite values to JSON null; finite values pass through as they are.
     */
    private fun num(v: Double): Any = if (v.isFinite()) v else JSONObject.NULL

    /**
     * Uses a non-blocking offer: when the queue is full the line is dropped and counted, rather
     * than stalling the sensor or UI thread that called.
     */
    private fun enqueue(o: JSONObject) {
        if (!enabled.get()) return
        val line = o.toString()
        if (!queue.offer(line)) {
            droppedLines++
        }
    }

    private fun resetTrackers() {
        lastAlongM = Double.NaN
        lastSnapIndex = -1
        droppedLines = 0L
        overlay = Overlay(null, -1, -1, "", "n/a", -1, 0.0, false, false)
        // The IMU reset is done under imuLock because the sensor listeners may be adding samples
        // at the same moment.
        synchronized(imuLock) { imu.reset() }
    }

    private fun openWriterLocked(logsDir: File) {
        // Any earlier writer is shut down first, so there is only one writer thread at a time.
        closeWriterLocked()
        // The file name carries the UTC start time to the second; rotate adds milliseconds to
        // later names.
        val ts = SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date())
        val file = File(logsDir, "location-diag-$ts.jsonl")
        sessionFile = file
        // Set before the thread starts; otherwise writeLoop could find it false with an empty
        // queue and exit at once.
        running.set(true)
        val t = Thread({ writeLoop(logsDir, file) }, "location-diag")
        // Daemon thread, so it does not keep the process or a test JVM alive.
        t.isDaemon = true
        writerThread = t
        t.start()
    }

    private fun closeWriterLocked() {
        running.set(false)
        // The empty line wakes a writer blocked in poll, so it sees running=false without waiting
        // out the one-second timeout; writeLoop skips empty lines.
        queue.offer("") // wake poll
        val t = writerThread
        writerThread = null
        // Never joined from the writer thread itself, which would wait on itself. The join waits
        // at most 500 ms.
        if (t != null && t !== Thread.currentThread()) {
            runCatching { t.join(500) }
        }
        // Lines the writer did not drain within the join window are discarded.
        queue.clear()
        sessionFile = null
    }

    private fun writeLoop(logsDir: File, initial: File) {
        var writer: BufferedWriter = openAppend(initial)
        // Starts from the current length because the file is opened for appending.
        var bytesInFile = initial.length()
        try {
            // Keeps going after running turns false until the queue is empty, so lines queued
            // before a close are still written if time allows.
            while (running.get() || queue.isNotEmpty()) {
                // The one-second timeout lets the loop recheck running and run the IMU flush even
                // when no lines arrive.
                val line = queue.poll(1, TimeUnit.SECONDS)
                if (!line.isNullOrEmpty()) {
                    writer.write(line)
                    writer.write("\n")
                    // Size is counted as characters plus the newline; this is exact for ASCII, but
                    // each multi-byte UTF-8 character counts as one.
                    bytesInFile += line.length + 1L
                    // Flushed after every line so the file can be read while the session is still
                    // running.
                    writer.flush()
                    if (bytesInFile >= maxBytes) {
                        writer.close()
                        val next = rotate(logsDir)
                        writer = openAppend(next)
                        // The new file becomes the session file, so currentSessionFile follows the
                        // rotation.
                        sessionFile = next
                        bytesInFile = 0
                    }
                }
                // Checked on every loop pass, so an IMU summary is written at most about one
                // second late even when the queue is idle.
                flushImuIfDue(writer)
            }
        } catch (e: InterruptedException) {
            // Restores the interrupt flag; finally still flushes and closes the writer.
            Thread.currentThread().interrupt()
        } finally {
            runCatching { writer.flush() }
            runCatching { writer.close() }
        }
    }

    private fun flushImuIfDue(writer: BufferedWriter) {
        if (!enabled.get()) return
        val now = SystemClock.elapsedRealtime()
        if (lastImuFlushElapsedMs == 0L) {
            lastImuFlushElapsedMs = now
            return
        }
        if (now - lastImuFlushElapsedMs < 1_000L) return
        val snap: ImuAccum
        // The accumulator is swapped under the lock and serialized outside it, so sensor callbacks
        // wait only for the swap.
        synchronized(imuLock) {
            snap = imu
            imu = ImuAccum()
        }
        lastImuFlushElapsedMs = now
        // Writes no line when neither accelerometer nor gyroscope produced a sample during the
        // window.
        if (snap.ax.n == 0 && snap.gx.n == 0) return
        writer.write(
            JSONObject()
                .put("kind", "imu")
                .put("wall_ms", System.currentTimeMillis())
                .put("elapsed_realtime_ms", now)
                .put("n_accel", snap.ax.n)
                .put("n_gyro", snap.gx.n)
                .put("mean_ax", snap.ax.mean)
                .put("mean_ay", snap.ay.mean)
                .put("mean_az", snap.az.mean)
                .put("var_ax", snap.ax.variance())
                .put("var_ay", snap.ay.variance())
                .put("var_az", snap.az.variance())
                .put("mean_gx", snap.gx.mean)
                .put("mean_gy", snap.gy.mean)
                .put("mean_gz", snap.gz.mean)
                .put("var_gx", snap.gx.variance())
                .put("var_gy", snap.gy.variance())
                .put("var_gz", snap.gz.variance())
                .toString(),
        )
        writer.write("\n")
        writer.flush()
    }

    /** Deletes the oldest session files so that, with the new one, at most [MAX_FILES] remain. */
    private fun rotate(logsDir: File): File {
        // Oldest first by modification time. With 5 files and MAX_FILES 4, toDelete = 5 − 3 = 2,
        // which leaves 3 files plus the new one.
        val files = logsDir.listFiles { f -> f.name.startsWith("location-diag-") && f.name.endsWith(".jsonl") }
            ?.sortedBy { it.lastModified() } ?: emptyList()
        val toDelete = files.size - (MAX_FILES - 1)
        if (toDelete > 0) {
            files.take(toDelete).forEach { runCatching { it.delete() } }
        }
        // The millisecond suffix keeps each rotated name apart from the session-start name and
        // from the other rotations.
        val nextTs = SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date())
        return File(logsDir, "location-diag-$nextTs.jsonl")
    }

    /** Human-readable location of the logs directory. */
    fun publicLocationDescription(): String = "Android/data/no.welmevex.app/files/location-diag"

    /** Newest session JSONL under the resolved logs dir, or null if there is none. */
    fun newestSession(context: Context): File? {
        // Resolves the directory the same way setEnabled does. Returns null when the directory is
        // missing or unreadable, or holds no session files.
        val dir = logsDirOverride
            ?: context.getExternalFilesDir(null)?.let { File(it, DIR_NAME) }
            ?: File(context.filesDir, DIR_NAME)
        val files = dir.listFiles { f -> f.name.startsWith("location-diag-") && f.name.endsWith(".jsonl") }
            ?: return null
        if (files.isEmpty()) return null
        return files.maxByOrNull { it.lastModified() }
    }

    /**
     * Opens in append mode with UTF-8, so reopening an existing name adds to it instead of
     * truncating it.
     */
    private fun openAppend(file: File): BufferedWriter =
        BufferedWriter(OutputStreamWriter(FileOutputStream(file, true), StandardCharsets.UTF_8))

    private fun startSensors(ctx: Context) {
        // Clears any earlier registration first. GNSS status is registered only with fine-location
        // permission, while motion sensors are registered regardless.
        stopSensors()
        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) ==
            android.content.pm.PackageManager.PERMISSION_GRANTED
        ) {
            val lm = ctx.getSystemService(LocationManager::class.java)
            if (lm != null) {
                // Counts satellites in view, then sums C/N0 only for those used in the fix; the
                // mean is NaN when none is used.
                val cb = object : GnssStatus.Callback() {
                    override fun onSatelliteStatusChanged(status: GnssStatus) {
                        var inView = 0
                        var used = 0
                        var cn0Sum = 0.0
                        var cn0N = 0
                        for (i in 0 until status.satelliteCount) {
                            inView++
                            if (status.usedInFix(i)) {
                                used++
                                cn0Sum += status.getCn0DbHz(i).toDouble()
                                cn0N++
                            }
                        }
                        satsInView = inView
                        satsUsed = used
                        meanCn0Used = if (cn0N > 0) cn0Sum / cn0N else Double.NaN
                    }
                }
                gnssCallback = cb
                runCatching {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        // From Android R on, the executor runs each callback directly on the
                        // thread that delivers it; before that, callbacks are posted to the main
                        // looper.
                        lm.registerGnssStatusCallback({ it.run() }, cb)
                    } else {
                        @Suppress("DEPRECATION")
                        lm.registerGnssStatusCallback(cb, Handler(Looper.getMainLooper()))
                    }
                }
            }
        }
        val sm = ctx.getSystemService(SensorManager::class.java)
        if (sm != null) {
            sensorManager = sm
            // Drops events while disabled and adds each reading under imuLock, so it never races
            // the writer's accumulator swap.
            val listener = object : SensorEventListener {
                override fun onSensorChanged(event: SensorEvent) {
                    if (!enabled.get()) return
                    synchronized(imuLock) {
                        when (event.sensor.type) {
                            Sensor.TYPE_ACCELEROMETER,
                            Sensor.TYPE_LINEAR_ACCELERATION,
                            -> {
                                imu.ax.add(event.values[0].toDouble())
                                imu.ay.add(event.values[1].toDouble())
                                imu.az.add(event.values[2].toDouble())
                            }
                            Sensor.TYPE_GYROSCOPE -> {
                                imu.gx.add(event.values[0].toDouble())
                                imu.gy.add(event.values[1].toDouble())
                                imu.gz.add(event.values[2].toDouble())
                            }
                        }
                    }
                }
                override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
            }
            imuListener = listener
            // A missing sensor is simply skipped; with neither sensor present no IMU samples
            // arrive and no imu lines are written.
            sm.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION)?.let {
                sm.registerListener(listener, it, SensorManager.SENSOR_DELAY_NORMAL)
            }
            sm.getDefaultSensor(Sensor.TYPE_GYROSCOPE)?.let {
                sm.registerListener(listener, it, SensorManager.SENSOR_DELAY_NORMAL)
            }
        }
    }

    private fun stopSensors() {
        // Without a context saved by setEnabled, the GNSS callback reference is cleared here but
        // not unregistered.
        val ctx = appContext
        gnssCallback?.let { cb ->
            if (ctx != null) {
                val lm = ctx.getSystemService(LocationManager::class.java)
                runCatching { lm?.unregisterGnssStatusCallback(cb) }
            }
        }
        gnssCallback = null
        sensorManager?.let { sm ->
            imuListener?.let { runCatching { sm.unregisterListener(it) } }
        }
        sensorManager = null
        imuListener = null
        // Reset to unknown so the overlay and later fix lines do not show stale satellite data
        // from a stopped session.
        satsInView = -1
        satsUsed = -1
        meanCn0Used = Double.NaN
    }

    /**
     * Always set to the application context in setEnabled, and used by stopSensors to look up
     * LocationManager.
     */
    @Volatile private var appContext: Context? = null
}
