/*
 * Collects the latest readings from rotation-vector, gyroscope, linear-acceleration, accelerometer
 * and gravity sensors, or takes frames from a supplied source, and turns them into a SensorFrame
 * for DeadReckoningEngine every TICK_MS on the main looper. GPS fixes enter through onLocation or
 * injectGpsSample, which also record the last GNSS speed and accuracy that the standstill shadow
 * gate reads. The sensor listener only caches values in fields, and the tick loop reads those
 * caches later. start must run before any tick happens, and stop ends the loop and unregisters the
 * listeners. Each engine result goes to onOutput, except sensor ticks that the tick filter holds
 * back.
 */
package no.welmevex.app

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.location.Location
import android.os.Handler
import android.os.Looper

/**
 * Wires accelerometer / gyro / rotation vector into [DeadReckoningEngine],
 * runs ticks on the main thread, and exposes manual GPS injection.
 *
 * Optional: [sensorSource] supplies frames instead of the hardware sensors.
 */
class DeadReckoningController(
    private val engine: DeadReckoningEngine = DeadReckoningEngine(),
    private val sensorSource: DrSensorSource? = null,
    private val mainHandler: Handler = Handler(Looper.getMainLooper()),
    var mountYawOffsetDeg: Double? = null,
    var constraintProvider: () -> DrConstraint? = { null },
    var onOutput: (DrOutput) -> Unit = {},
) {
    // Held only while hardware sensors are registered, so stop can unregister the listener and
    // clear it. It stays null when sensorSource is given.
    private var sm: SensorManager? = null
    // Guards against a second start and stops the tick runnable from rescheduling itself after
    // stop.
    private var listening = false

    // Holds the latest raw values for each sensor type, copied by the listener. Each is null until
    // the first event of its type arrives, and neither stop nor reset clears them.
    private var lastRv: FloatArray? = null
    private var lastGravity: FloatArray? = null
    private var lastGyro: FloatArray? = null
    private var lastAccel: FloatArray? = null
    private var lastLinAccel: FloatArray? = null

    /** Low-pass gravity (x, y, z) when [Sensor.TYPE_GRAVITY] is absent. */
    private val gravLp = doubleArrayOf(0.0, 0.0, 9.81)
    // Stays false until the low-pass filter has been seeded; it is passed to
    // LinearAccelFallback.stepLowpass and replaced by its return value.
    private var gravLpInit = false
    // Wall time of the previous low-pass step; 0 means no step has happened yet.
    private var lastGravLpMs = 0L

    // Fed only by maybeShadowSample. Its observations are logged and never passed to the engine.
    private val shadowGate = StandstillShadowGate()
    // Last GNSS speed and accuracy handed to the shadow gate; null after reset or when the fix
    // lacked them.
    private var lastGnssSpeedMps: Double? = null
    private var lastGnssAccuracyM: Float? = null

    /** When true the tick loop keeps running but skips sensor ticks. */
    @Volatile
    var suspendHardwareTicks: Boolean = false

    // Checking listening first ends the loop even if a post was already queued when stop ran.
    private val tickRunnable = object : Runnable {
        override fun run() {
            if (!listening) return
            if (!suspendHardwareTicks) {
                publishSensorTick()
            }
            // Reschedules even while ticks are suspended, so clearing suspendHardwareTicks resumes
            // ticking without calling start again.
            mainHandler.postDelayed(this, TICK_MS)
        }
    }

    fun engine(): DeadReckoningEngine = engine

    // Registers each hardware sensor at game rate only when no sensorSource is given and only if
    // that sensor exists. A second call while running does nothing.
    fun start(context: Context) {
        if (listening) return
        listening = true
        if (sensorSource == null) {
            sm = context.getSystemService(SensorManager::class.java)
            sm?.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)?.let {
                sm?.registerListener(listener, it, SensorManager.SENSOR_DELAY_GAME)
            }
            sm?.getDefaultSensor(Sensor.TYPE_GYROSCOPE)?.let {
                sm?.registerListener(listener, it, SensorManager.SENSOR_DELAY_GAME)
            }
            sm?.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION)?.let {
                sm?.registerListener(listener, it, SensorManager.SENSOR_DELAY_GAME)
            }
            sm?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)?.let {
                sm?.registerListener(listener, it, SensorManager.SENSOR_DELAY_GAME)
            }
            sm?.getDefaultSensor(Sensor.TYPE_GRAVITY)?.let {
                sm?.registerListener(listener, it, SensorManager.SENSOR_DELAY_GAME)
            }
        }
        mainHandler.post(tickRunnable)
    }

    // Sensor caches and engine state survive stop; clearing them takes reset, which covers the
    // engine, the gate and the GNSS fields only.
    fun stop() {
        listening = false
        mainHandler.removeCallbacks(tickRunnable)
        sm?.unregisterListener(listener)
        sm = null
    }

    fun reset() {
        engine.reset()
        shadowGate.reset()
        lastGnssSpeedMps = null
        lastGnssAccuracyM = null
    }

    // Speed is kept only if finite and non-negative, and bearing only if finite. A fix time of 0
    // or less is replaced by the current wall time.
    fun onLocation(loc: Location): DrOutput {
        val speed = if (loc.hasSpeed() && loc.speed.isFinite() && loc.speed >= 0) loc.speed.toDouble() else null
        val bearing = if (loc.hasBearing() && loc.bearing.isFinite()) loc.bearing.toDouble() else null
        val acc = if (loc.hasAccuracy()) loc.accuracy else null
        val valid = loc.provider != null && loc.latitude != 0.0 || loc.longitude != 0.0
        // A provider named "none" marks the sample unavailable even when its coordinates are set.
        val hasFix = loc.provider != null && loc.provider != "none" && valid
        val sample = GpsSample(
            tMs = if (loc.time > 0) loc.time else System.currentTimeMillis(),
            lat = loc.latitude,
            lon = loc.longitude,
            accuracyM = acc,
            speedMps = speed,
            bearingDeg = bearing,
            available = hasFix,
        )
        // Stored before the engine call so that later shadow samples see this fix's speed and
        // accuracy.
        lastGnssSpeedMps = speed
        lastGnssAccuracyM = acc
        val out = engine.onGps(sample, constraintProvider())
        onOutput(out)
        return out
    }

    // Skips the 50 ms rate limit and the output filter, so every injected frame is ticked and
    // published.
    fun injectSensorFrame(frame: SensorFrame): DrOutput {
        maybeShadowSample(frame)
        val out = engine.onSensorTick(frame, constraintProvider())
        onOutput(out)
        return out
    }

    /** Feeds a GPS sample straight to the engine. */
    fun injectGpsSample(sample: GpsSample): DrOutput {
        lastGnssSpeedMps = sample.speedMps
        lastGnssAccuracyM = sample.accuracyM
        val out = engine.onGps(sample, constraintProvider())
        onOutput(out)
        return out
    }

    // Sends two unavailable samples 2,500 ms apart with the same constraint and publishes only the
    // second result.
    fun notifyGpsLost(tMs: Long = System.currentTimeMillis()): DrOutput {
        val c = constraintProvider()
        engine.onGps(GpsSample(tMs, 0.0, 0.0, available = false), c)
        val out = engine.onGps(GpsSample(tMs + 2_500L, 0.0, 0.0, available = false), c)
        onOutput(out)
        return out
    }

    // Values are cloned because the event array may be reused by the platform. Only the latest
    // value of each type is kept, with no history.
    private val listener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent) {
            when (event.sensor.type) {
                Sensor.TYPE_ROTATION_VECTOR -> lastRv = event.values.clone()
                Sensor.TYPE_GRAVITY -> lastGravity = event.values.clone()
                Sensor.TYPE_GYROSCOPE -> lastGyro = event.values.clone()
                Sensor.TYPE_LINEAR_ACCELERATION -> lastLinAccel = event.values.clone()
                Sensor.TYPE_ACCELEROMETER -> lastAccel = event.values.clone()
            }
        }

        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
    }

    // Wall time of the last accepted tick; ticks that arrive less than 50 ms later are dropped.
    private var lastSensorWallMs = 0L

    // Takes a frame from sensorSource, else builds one from the hardware caches, else uses an
    // empty frame stamped now. It tells the engine about GNSS silence, ticks it, and publishes
    // only estimated, lost or exit-error outputs.
    private fun publishSensorTick() {
        val now = System.currentTimeMillis()
        if (now - lastSensorWallMs < 50L) return
        lastSensorWallMs = now

        val frame = sensorSource?.latest(now) ?: buildFrameFromHardware(now) ?: SensorFrame(now)
        maybeShadowSample(frame)
        // Runs on every accepted tick, before the frame is ticked.
        engine.onGnssSilence(now)

        // In GPS mode a frame without motion data is only ticked when it carries a heading,
        // and its output is not published.
        if (engine.mode() == DrMode.Gps && !frameHasMotion(frame)) {
            val deg = frame.headingDeg
            if (deg != null) {
                engine.onSensorTick(frame, constraintProvider())
            }
            return
        }

        val out = engine.onSensorTick(frame, constraintProvider())
        // Outputs with none of these three flags set are dropped here.
        if (out.estimated || out.positionLost || out.exitErrorM != null) {
            onOutput(out)
        }
    }

    /** Feed shadow gate only when [LocationDiagnostics] session is on. */
    private fun maybeShadowSample(frame: SensorFrame) {
        // Returns before touching the gate when diagnostics are off, so the gate only advances
        // during a diagnostics session.
        if (!LocationDiagnostics.isEnabled()) return
        val obs = shadowGate.observe(frame, lastGnssSpeedMps, lastGnssAccuracyM)
        LocationDiagnostics.logStandstillShadow(obs, engine.mode().name)
    }

    /**
     * True when the frame carries any heading, yaw-rate, forward-acceleration or
     * linear-acceleration value (presence only, not magnitude).
     */
    private fun frameHasMotion(frame: SensorFrame): Boolean {
        // linAccelY and linAccelZ are not checked. In hardware frames all three come from the same
        // array, so linAccelX stands for them.
        return frame.headingDeg != null
            || frame.yawRateDegPerS != null
            || frame.forwardAccelMps2 != null
            || frame.linAccelX != null
    }

    // Returns null when no heading, yaw rate or acceleration could be derived, which makes
    // publishSensorTick fall back to an empty frame. Gravity alone does not produce a frame.
    private fun buildFrameFromHardware(now: Long): SensorFrame? {
        val rv = lastRv
        val gyro = lastGyro
        val heading = headingFromRv(rv)
        // Converts gyroscope z from rad/s to degrees per second, e.g. 0.1 rad/s gives about 5.73
        // °/s.
        val yawRate = gyro?.getOrNull(2)?.let { Math.toDegrees(it.toDouble()) }
        val (linXYZ, linSrc) = resolveLinearAccel(now)
        // Runs on every hardware build before the null check, so the engine learns the source even
        // when the frame is discarded.
        engine.noteLinearAccelSource(linSrc)
        val gravXYZ = lastGravity
        val forward = forwardAccel(linXYZ, heading)
        if (heading == null && yawRate == null && forward == null && linXYZ == null) {
            return null
        }
        return SensorFrame(
            tMs = now,
            headingDeg = heading,
            yawRateDegPerS = yawRate,
            forwardAccelMps2 = forward,
            linAccelX = linXYZ?.getOrNull(0)?.toDouble(),
            linAccelY = linXYZ?.getOrNull(1)?.toDouble(),
            linAccelZ = linXYZ?.getOrNull(2)?.toDouble(),
            gravityX = gravXYZ?.getOrNull(0)?.toDouble(),
            gravityY = gravXYZ?.getOrNull(1)?.toDouble(),
            gravityZ = gravXYZ?.getOrNull(2)?.toDouble(),
        )
    }

    // Needs at least three rotation-vector components. getOrientation gives azimuth in radians
    // within −π..π, which is shifted into 0..360 degrees.
    private fun headingFromRv(rv: FloatArray?): Double? {
        if (rv == null || rv.size < 3) return null
        val r = FloatArray(9)
        SensorManager.getRotationMatrixFromVector(r, rv)
        val orient = FloatArray(3)
        SensorManager.getOrientation(r, orient)
        var az = Math.toDegrees(orient[0].toDouble())
        if (az < 0) az += 360.0
        // With an offset set, it is subtracted and the result normalized by the engine helper;
        // otherwise the raw azimuth is returned.
        return mountYawOffsetDeg?.let { off ->
            DeadReckoningEngine.normalizeDeg(az - off)
        } ?: az
    }

    /**
     * Trust the TYPE_LINEAR_ACCELERATION sensor unless the derived signal is much stronger,
     * otherwise fall back to accelerometer minus gravity (gravity sensor or low-pass).
     */
    private fun resolveLinearAccel(nowMs: Long): Pair<FloatArray?, String> {
        // Computed even when it goes unused, so without a gravity sensor the low-pass filter still
        // advances on every hardware tick.
        val derived = derivedLinear(nowMs)
        val lin = lastLinAccel
        if (lin == null) {
            return if (derived != null) derived to derivedSource() else null to "none"
        }

        // If we can compute a much stronger horizontal signal from accel - gravity, prefer it.
        if (derived != null) {
            val linH = hypot2(lin[0], lin[1])
            val derH = hypot2(derived[0], derived[1])
            // Example: derived horizontal 1.0 m/s² with linear 0.2 gives 0.2 < 0.25, so the
            // derived value wins; with linear at 0.3 the sensor value is kept. Derived signals of
            // 0.4 or less never override.
            if (derH > 0.4f && linH < derH * 0.25f) {
                return derived to derivedSource()
            }
        }
        return lin to "linear"
    }

    private fun derivedSource(): String =
        if (lastGravity != null) "accel_minus_gravity" else "accel_minus_lowpass"

    private fun derivedLinear(nowMs: Long): FloatArray? {
        val accel = lastAccel ?: return null
        // With no gravity sensor, gravity is estimated by low-pass filtering the accelerometer
        // with time constant GRAVITY_LP_TAU_S.
        val grav = lastGravity ?: run {
            val dt = gravityDt(nowMs)
            gravLpInit = LinearAccelFallback.stepLowpass(
                state = gravLp,
                accel = accel,
                dt = dt,
                tau = GRAVITY_LP_TAU_S,
                init = gravLpInit,
            )
            floatArrayOf(gravLp[0].toFloat(), gravLp[1].toFloat(), gravLp[2].toFloat())
        }
        return LinearAccelFallback.minus(accel, grav)
    }

    // The first call uses 0.05 s. Later gaps are clamped to 0.01..0.5 s, so a 2 s pause counts as
    // 0.5 s.
    private fun gravityDt(nowMs: Long): Double {
        val prev = lastGravLpMs
        val dt = if (prev == 0L) {
            0.05
        } else {
            ((nowMs - prev) / 1000.0).coerceIn(0.01, 0.5)
        }
        lastGravLpMs = nowMs
        return dt
    }

    private fun hypot2(a: Float, b: Float): Float =
        kotlin.math.sqrt(a * a + b * b)

    // With a heading, projects horizontal x/y onto it: heading 0 gives ay and heading 90 gives ax.
    // Without one, it returns the horizontal magnitude signed by ay, e.g. ax 3, ay −4 gives −5.
    private fun forwardAccel(lin: FloatArray?, headingDeg: Double?): Double? {
        if (lin == null || lin.size < 3) return null
        val ax = lin[0].toDouble()
        val ay = lin[1].toDouble()
        val mag = kotlin.math.sqrt(ax * ax + ay * ay)
        if (headingDeg == null) return if (ay >= 0) mag else -mag
        val rad = Math.toRadians(headingDeg)
        return ax * kotlin.math.sin(rad) + ay * kotlin.math.cos(rad)
    }

    companion object {
        /**
         * Loop period. The 50 ms gate in publishSensorTick is below it, so that gate only drops
         * ticks posted closer together than one period.
         */
        const val TICK_MS = 100L
        const val PROVIDER_ESTIMATED = "navi-dead-reckon"
        const val PROVIDER_LOST = "navi-position-lost"

        /** Gravity low-pass time constant (seconds). */
        const val GRAVITY_LP_TAU_S = 2.0
    }
}
