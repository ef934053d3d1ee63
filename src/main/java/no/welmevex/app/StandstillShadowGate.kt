/*
 * Infers vehicle standstill from forward acceleration and yaw rate, and scores each inference
 * against GNSS speed. Each `observe` call updates a brake flag and an integrated shadow speed,
 * then runs a quiet timer that ends in a latch once the hold time passes at low shadow speed.
 * `finish` builds every `Sample` and keeps its own GNSS slow-run timer across calls. All state
 * carries between calls until `reset`.
 */
package no.welmevex.app

class StandstillShadowGate(private val config: DrConfig = DrConfig()) {
    /**
     * Holding means the quiet timer is running but the hold time has not been reached. WouldLatch
     * persists until a pull-away.
     */
    enum class State {
        Quiet,
        Holding,
        WouldLatch,
    }

    /**
     * One is returned per `observe` call. The flags compare the returned state with the GNSS
     * inputs passed through.
     */
    data class Sample(
        val tMs: Long,
        val state: State,
        val accelAbsMps2: Double?,
        val yawAbsDegPerS: Double?,
        val gnssSpeedMps: Double?,
        val gnssAccuracyM: Float?,
        val falseStandstill: Boolean,
        val missedStandstill: Boolean,
    )

    /**
     * Start of the current quiet run; cleared whenever a frame is not quiet.
     */
    private var quietSinceMs: Long? = null
    private var latched = false
    /**
     * Start of the current run of GNSS speeds below `MISSED_STILL_SPEED_MPS`. Only `finish` and
     * `reset` change it.
     */
    private var slowSinceMs: Long? = null
    // A standstill is only inferred after a brake has been seen; the shadow speed
    // starts at cruise so a fresh start is not taken as already stopped.
    private var brakeSeen = false
    private var shadowSpeedMps = ASSUMED_CRUISE_MPS

    fun reset() {
        quietSinceMs = null
        latched = false
        slowSinceMs = null
        brakeSeen = false
        shadowSpeedMps = ASSUMED_CRUISE_MPS
    }

    fun observe(
        frame: SensorFrame,
        gnssSpeedMps: Double?,
        gnssAccuracyM: Float?,
    ): Sample {
        val forward = frame.forwardAccelMps2
        val yaw = frame.yawRateDegPerS
        val accel = forward?.let { kotlin.math.abs(it) }
        val yawAbs = yaw?.let { kotlin.math.abs(it) }
        if (forward != null && forward <= config.brakeAccelMps2) {
            brakeSeen = true
        }
        if (forward != null) {
            // Acceleration is integrated over a fixed 0.1 s step.
            shadowSpeedMps = if (brakeSeen && shadowSpeedMps <= config.standstillSpeedMps) {
                if (forward >= config.pullAwayAccelMps2) {
                    (shadowSpeedMps + forward * 0.1).coerceAtLeast(0.0)
                } else {
                    0.0
                }
            } else if (
                forward <= config.brakeAccelMps2 || forward >= config.pullAwayAccelMps2
            ) {
                (shadowSpeedMps + forward * 0.1).coerceAtLeast(0.0)
            } else {
                shadowSpeedMps
            }
        }
        // With no sensor data the latch is kept, but the quiet run restarts.
        if (forward == null && yaw == null) {
            quietSinceMs = null
            return finish(
                frame.tMs,
                if (latched) State.WouldLatch else State.Quiet,
                accel,
                yawAbs,
                gnssSpeedMps,
                gnssAccuracyM,
            )
        }
        // A yaw rate of twice the standstill gyro limit also counts as pulling away.
        val pullAway = (forward != null && forward >= config.pullAwayAccelMps2) ||
            (yaw != null && kotlin.math.abs(yaw) >= config.standstillGyroDegPerS * 2.0)
        // Leaving the latch clears `brakeSeen`, so a new brake is needed before it can latch
        // again.
        if (latched) {
            if (pullAway) {
                latched = false
                brakeSeen = false
                quietSinceMs = null
                shadowSpeedMps = 0.0
                return finish(frame.tMs, State.Quiet, accel, yawAbs, gnssSpeedMps, gnssAccuracyM)
            }
            return finish(frame.tMs, State.WouldLatch, accel, yawAbs, gnssSpeedMps, gnssAccuracyM)
        }
        // Missing readings do not block quiet.
        val accelReady = accel == null || accel < config.standstillAccelMps2
        val yawReady = yawAbs == null || yawAbs < config.standstillGyroDegPerS
        val recentBrakeQuiet = brakeSeen && shadowSpeedMps <= config.standstillSpeedMps
        // `&&` binds before `||`. After a braking stop only low yaw and no pull-away are needed;
        // otherwise acceleration and yaw must both be low.
        val quiet = recentBrakeQuiet && !pullAway && yawReady || !recentBrakeQuiet && accelReady && yawReady
        if (quiet && brakeSeen) {
            val start = quietSinceMs ?: frame.tMs.also { quietSinceMs = it }
            return if (frame.tMs - start >= config.standstillHoldMs) {
                // The hold elapsed but shadow speed is still above standstill, so the timer
                // restarts instead of latching.
                if (shadowSpeedMps > config.standstillSpeedMps) {
                    quietSinceMs = null
                    finish(frame.tMs, State.Quiet, accel, yawAbs, gnssSpeedMps, gnssAccuracyM)
                } else {
                    latched = true
                    shadowSpeedMps = 0.0
                    finish(frame.tMs, State.WouldLatch, accel, yawAbs, gnssSpeedMps, gnssAccuracyM)
                }
            } else {
                finish(frame.tMs, State.Holding, accel, yawAbs, gnssSpeedMps, gnssAccuracyM)
            }
        }
        quietSinceMs = null
        return finish(frame.tMs, State.Quiet, accel, yawAbs, gnssSpeedMps, gnssAccuracyM)
    }

    private fun finish(
        tMs: Long,
        state: State,
        accelAbsMps2: Double?,
        yawAbsDegPerS: Double?,
        gnssSpeedMps: Double?,
        gnssAccuracyM: Float?,
    ): Sample {
        // NaN or infinite accuracy counts as no fix. A fix must be above 0 and within
        // `goodAccuracyM`.
        val usableAccuracy = gnssAccuracyM?.takeIf { it.isFinite() }
        val usefulFix = usableAccuracy != null && usableAccuracy > 0.0f &&
            usableAccuracy <= config.goodAccuracyM
        val falseStandstill = state == State.WouldLatch &&
            gnssSpeedMps != null &&
            gnssSpeedMps > FALSE_STILL_SPEED_MPS &&
            usefulFix
        // Accuracy is not checked here. With slow readings at 1000 and 4000 ms, the flag is set at
        // 4000 unless latched. Any null or faster reading restarts the run.
        val missedStandstill = if (gnssSpeedMps != null && gnssSpeedMps < MISSED_STILL_SPEED_MPS) {
            val start = slowSinceMs ?: tMs.also { slowSinceMs = it }
            tMs - start >= MISSED_STILL_HOLD_MS && state != State.WouldLatch
        } else {
            slowSinceMs = null
            false
        }
        return Sample(
            tMs = tMs,
            state = state,
            accelAbsMps2 = accelAbsMps2,
            yawAbsDegPerS = yawAbsDegPerS,
            gnssSpeedMps = gnssSpeedMps,
            gnssAccuracyM = gnssAccuracyM,
            falseStandstill = falseStandstill,
            missedStandstill = missedStandstill,
        )
    }

    companion object {
        const val FALSE_STILL_SPEED_MPS = 2.0
        const val MISSED_STILL_SPEED_MPS = 0.3
        const val MISSED_STILL_HOLD_MS = 3_000L
        private const val ASSUMED_CRUISE_MPS = 20.0
    }
}
