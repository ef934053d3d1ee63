/*
 * Fuses GNSS fixes and IMU sensor frames into one position, speed and bearing estimate, switching
 * between passing fixes through, dead reckoning along a route or great circle, and a frozen
 * give-up state. onGps sorts each fix as good or degraded and, after a timeout or a sustained
 * degrade, calls enterEstimating to seed from the last fix. onSensorTick then turns bias-corrected
 * longitudinal acceleration into speed and advances the position. While GNSS is good, sensor
 * frames only learn the device forward axis, by pairing horizontal acceleration with GNSS speed
 * changes, and an accelerometer bias. A good fix during estimation starts a timed blend back to
 * the measured along-route distance. All state is plain mutable fields with no synchronization,
 * fed in timestamp order.
 */
package no.welmevex.app

import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * IMU-primary dead reckoning.
 *
 * The phone's linear-acceleration sensor delivers device-frame acceleration
 * already gravity-removed. If a frame only carries a pre-projected scalar
 * `forwardAccelMps2` it is honored as a fallback.
 *
 * When GNSS is present, GNSS speed is the authority for *how fast*; the IMU
 * shapes speed between fixes and supplies compass bearing.
 *
 * While GNSS is good it IS passed straight through. On sustained loss it
 * dead-reckons from the last good GNSS speed, compass/gyro heading and the
 * bias-corrected longitudinal acceleration along the learned forward axis.
 * On recovery it blends back along the route (or snaps when there is no
 * route). Give-up ([DrMode.PositionLost]) is bounded by the
 * [DrConfig.maxDrDurationMs] / [DrConfig.maxDrDistanceM] caps, except while
 * the estimate is on a tunnel span of the route.
 */
class DeadReckoningEngine(private val config: DrConfig = DrConfig()) {

    /**
     * Gps passes fixes through, Estimating integrates sensor frames, and PositionLost freezes the
     * estimate until a good fix starts a blend.
     */
    private var mode = DrMode.Gps
    /**
     * Last fix that passed isGoodFix; it seeds estimation and supplies the held position while
     * fixes are unavailable.
     */
    private var lastGoodGps: GpsSample? = null
    /**
     * Most recent fix of any quality, including the synthetic one from onGnssSilence; used as the
     * seed only when no good fix exists.
     */
    private var lastAnyGps: GpsSample? = null
    /**
     * Time of the first bad fix in the current run while in Gps mode, or null. While it is
     * non-null, onSensorTick coasts at the held speed.
     */
    private var degradeSinceMs: Long? = null

    /**
     * Current estimate; output reports these fields unchanged.
     */
    private var estLat = 0.0
    private var estLon = 0.0
    private var estSpeedMps = 0.0
    private var estBearingDeg = 0.0
    /**
     * Distance along the constraint polyline, in the same units as the samples' cumM; a
     * non-positive or NaN value in Gps mode is reported as null.
     */
    private var estAlongM = 0.0

    /**
     * Start of the current estimation; it is the basis of the maxDrDurationMs cap and of
     * speedUncertaintyMps, and zero makes noteSpeedUncertainty do nothing.
     */
    private var drStartedMs = 0L
    /**
     * Metres integrated since estimation began, compared against maxDrDistanceM.
     */
    private var drDistanceM = 0.0
    /**
     * Timestamp of the last integrated frame; zero means there is no previous frame, so the next
     * frame gets dt 0 and is skipped.
     */
    private var lastTickMs = 0L

    // Blend-back state after GNSS recovery, plus the dead-reckoning seed.
    private var blending = false
    /**
     * Along distance of the estimate when recovery began; the blend interpolates from here to
     * blendToAlong.
     */
    private var blendFromAlong = 0.0
    /**
     * Along distance of the recovering fix; later fixes during the blend do not move it.
     */
    private var blendToAlong = 0.0
    private var blendStartMs = 0L
    /**
     * Distance from the estimate to the recovering fix, held until the blend ends, then moved to
     * lastExitErrorM and emitted once in DrOutput.
     */
    private var pendingExitErrorM: Double? = null
    private var lastExitErrorM: Double? = null
    private var seedLat: Double? = null
    private var seedLon: Double? = null
    /**
     * Labels which kind of fix seeded estimation; it is only reported in diagnostics.
     */
    private var seedKind = "none"

    /**
     * Held GNSS speed. Null means unknown, which lets the route speed profile drive the estimate;
     * zero or below pins the estimate at zero while integrating.
     */
    private var lastGnssSpeedMps: Double? = null
    private var lastGnssReportMs = 0L
    /**
     * Start of the current quiet IMU stretch; standstill is declared once it lasts
     * standstillHoldMs.
     */
    private var quietSinceMs: Long? = null
    /**
     * Confident stop: speed is pinned at zero and no distance accrues until sustained IMU motion
     * or sustained GNSS motion clears it.
     */
    private var standstill = false
    /**
     * Start of GNSS speeds above the standstill threshold; they must persist for gnssMotionHoldMs
     * before standstill clears.
     */
    private var gnssMotionSinceMs: Long? = null
    /**
     * Start of a yaw rate at or above four times standstillGyroDegPerS.
     */
    private var gyroReleaseSinceMs: Long? = null
    /**
     * Last RECENT_GNSS_SPEEDS finite, non-negative speeds from good fixes, used for a median seed
     * speed.
     */
    private val recentGnssSpeeds = ArrayDeque<Double>()

    private var imuMissing = true
    private var imuMotion = false
    /**
     * Braking evidence; standstill can only be declared while this is set.
     */
    private var brakeSeenSinceLoss = false

    // --- Camera-free forward-axis learning (see `observeForwardAxis`) ---
    // Unit forward direction in the phone (device) frame, and accumulators of
    // horizontal thrust signed by GNSS truth. Confident authority requires
    // both accelerating and braking observations.
    private var fwdX = 0.0
    private var fwdY = 1.0                // device +Y assumed until learned
    private var fwdZ = 0.0
    /**
     * Sum of unit horizontal vectors, each flipped by the sign of the GNSS acceleration; its
     * length divided by the observation count measures how well they agree.
     */
    private var axisSumX = 0.0
    private var axisSumY = 0.0
    private var axisSumZ = 0.0
    /**
     * Separate counts of accelerating and braking observations; confidence needs at least three of
     * each.
     */
    private var axisAccelCount = 0
    private var axisBrakeCount = 0
    /**
     * Once set, this stays set until reset, and each later qualifying observation refreshes fwdX,
     * fwdY and fwdZ.
     */
    private var forwardAxisConfident = false
    /**
     * Set by the first frame with a 3-axis accel; only forwardAxisState reads it.
     */
    private var sawDeviceAccel = false
    // Most recent horizontal device-frame accel, paired with the next GNSS tick.
    private var lastHorizX: Double? = null
    private var lastHorizY: Double? = null
    private var lastHorizZ: Double? = null
    // GNSS-truth acceleration bookkeeping for forward-axis learning.
    private var prevGnssSpeedMps: Double? = null
    private var prevGnssSpeedMs = 0L
    /**
     * Latest GNSS-derived acceleration; it serves as the bias reference while GNSS is quiet.
     */
    private var lastGnssAccelMps2: Double? = null
    // Smoothed bias-corrected longitudinal accel (m/s^2, + = speeding up, - = braking).
    private var filteredLongAccel = 0.0
    /**
     * Grows exponentially with estimation age; it is only reported, never fed back into speed.
     */
    private var speedUncertaintyMps = 0.0
    /**
     * Start of a forward pull above pullAwayAccelMps2; it must last pullAwaySustainMs to count as
     * motion.
     */
    private var pullSustainSinceMs: Long? = null
    // Adaptive accelerometer-bias observer. See `learnAccelBias`.
    private var accelBiasMps2 = 0.0
    /**
     * 1 - exp(-n/40) over the observation count; it is only reported.
     */
    private var accelBiasConfidence = 0.0
    private var biasObsCount = 0
    /**
     * Kept apart from lastTickMs because bias learning also runs in Gps mode, where lastTickMs is
     * not maintained.
     */
    private var lastBiasMs = 0L

    // Active linear-acceleration source tier, reported in the diag snapshot.
    private var linearAccelSource = "scalar"

    fun mode(): DrMode = mode

    /**
     * Direction the phone's forward axis points along the inferred vehicle axis.
     * `+1` ⇒ device +Y is vehicle forward (standard portrait mount). `-1`
     * ⇒ opposite (reverse mount, or any flip). `0` ⇒ no confident learned
     * axis yet.
     */
    fun forwardSign(): Double = when {
        // Only the sign of fwdY matters, so fwdY of exactly 0 still yields +1 and the X and Z
        // components are ignored.
        !forwardAxisConfident -> 0.0
        fwdY >= 0 -> 1.0
        else -> -1.0
    }

    /** Diagnostic forward-axis state: `scalar`, `learning`, or `confident`. */
    fun forwardAxisState(): String = when {
        // Confidence takes precedence, so a learned axis reports "confident" even though
        // sawDeviceAccel is also true.
        forwardAxisConfident -> "confident"
        sawDeviceAccel -> "learning"
        else -> "scalar"
    }

    fun forwardAxisConfident(): Boolean = forwardAxisConfident

    /** The learned unit forward axis `(fwdX, fwdY, fwdZ)` in the device frame, or
     *  null before it has been learned confidently. */
    fun forwardAxisDevice(): DoubleArray? =
        if (forwardAxisConfident) doubleArrayOf(fwdX, fwdY, fwdZ) else null

    /** Whether braking (or a stop) has been seen since GNSS loss. */
    fun brakeSeenSinceLoss(): Boolean = brakeSeenSinceLoss

    /**
     * Pure read of current estimator state; it changes nothing.
     */
    fun diagSnapshot(): DrDiagSnapshot = DrDiagSnapshot(
        mode = mode,
        seedLat = seedLat,
        seedLon = seedLon,
        seedKind = seedKind,
        integratedM = drDistanceM,
        speedMps = estSpeedMps,
        bearingDeg = estBearingDeg,
        alongM = estAlongM,
        blending = blending,
        standstill = standstill,
        speedUncertaintyMps = speedUncertaintyMps,
        forwardAxisState = forwardAxisState(),
        accelBiasMps2 = accelBiasMps2,
        accelBiasConfidence = accelBiasConfidence,
        linearAccelSource = linearAccelSource,
    )

    /** Record the active hardware-gravity tier so the diag row reports it. */
    fun noteLinearAccelSource(source: String) {
        // Only stored and reported; it does not change which acceleration path the estimator uses.
        linearAccelSource = source
    }

    /**
     * Set when a blend completes or a route-less recovery snaps, and kept until the next recovery
     * or reset.
     */
    fun lastExitErrorM(): Double? = lastExitErrorM

    companion object {
        /**
         * Capacity of recentGnssSpeeds; older entries are dropped first.
         */
        private const val RECENT_GNSS_SPEEDS = 8

        /**
         * Kotlin % keeps the sign of the dividend, so -30 gives -30 and then 330, and 725 gives 5.
         */
        fun normalizeDeg(deg: Double): Double {
            var d = deg % 360.0
            if (d < 0) d += 360.0
            return d
        }

        /**
         * Linear scan for the sample whose cumM is closest to alongM, so the samples need not be
         * sorted. With cumM 0, 100 and 200 and alongM 160, it returns the 200 sample (40 versus
         * 60). On a tie the earlier sample is kept because the comparison is strict.
         */
        fun sampleAtAlong(constraint: DrConstraint, alongM: Double): RouteSimSample? {
            val samples = constraint.samples
            if (samples.isEmpty()) return null
            var best = samples[0]
            var bestDist = Double.MAX_VALUE
            for (s in samples) {
                val dist = kotlin.math.abs(s.cumM - alongM)
                if (dist < bestDist) {
                    bestDist = dist
                    best = s
                }
            }
            return best
        }

        /**
         * Projects the point onto each polyline segment in a local flat metre frame centred on the
         * point, keeps the nearest projection and interpolates cumM there. An empty route gives 0
         * and a single sample gives its cumM.
         */
        fun alongOf(constraint: DrConstraint, lat: Double, lon: Double): Double {
            val samples = constraint.samples
            if (samples.isEmpty()) return 0.0
            if (samples.size == 1) return samples[0].cumM

            // A degree of longitude shrinks with cos(latitude); latitude uses a fixed
            // metres-per-degree.
            val metersPerDegLon = 111_320.0 * cos(Math.toRadians(lat))
            val metersPerDegLat = 110_540.0
            var bestDist2 = Double.MAX_VALUE
            var bestAlong = samples[0].cumM
            for (i in 0 until samples.lastIndex) {
                val a = samples[i]
                val b = samples[i + 1]
                val ax = (a.lon - lon) * metersPerDegLon
                val ay = (a.lat - lat) * metersPerDegLat
                val bx = (b.lon - lon) * metersPerDegLon
                val by = (b.lat - lat) * metersPerDegLat
                val dx = bx - ax
                val dy = by - ay
                val len2 = dx * dx + dy * dy
                // t is the projection parameter of the origin onto a→b, dot(-a, b-a)/|b-a|². For
                // a=(-10,0) and b=(10,0), t = 200/400 = 0.5, the midpoint. Segments shorter than 1
                // cm use endpoint a.
                val t = if (len2 < 0.0001) 0.0 else (-(ax) * dx + -(ay) * dy) / len2
                // Clamping keeps the closest point on the segment, so a point beyond the route end
                // maps to the last vertex.
                val clamped = t.coerceIn(0.0, 1.0)
                val cx = ax + clamped * dx
                val cy = ay + clamped * dy
                val d2 = cx * cx + cy * cy
                // The strict comparison keeps the earlier segment when two are equally close, such
                // as at a shared vertex.
                if (d2 < bestDist2) {
                    bestDist2 = d2
                    bestAlong = a.cumM + (b.cumM - a.cumM) * clamped
                }
            }
            return bestAlong
        }

        data class AlongPoint(val lat: Double, val lon: Double, val bearingDeg: Double)

        /**
         * Converts an along distance back to a point by linear interpolation of lat/lon in degrees
         * within the containing segment, clamping to the route ends. The bearing is that of the
         * segment used. An empty route throws IllegalArgumentException from require.
         */
        fun pointAtAlong(constraint: DrConstraint, alongM: Double): AlongPoint {
            val samples = constraint.samples
            require(samples.isNotEmpty())
            /**
             * Before the start, or on a one-sample route, the first sample is returned with the
             * first segment's bearing.
             */
            if (samples.size == 1 || alongM <= samples.first().cumM) {
                val first = samples.first()
                val second = samples.getOrNull(1) ?: first
                return AlongPoint(
                    lat = first.lat,
                    lon = first.lon,
                    bearingDeg = RouteProgressTracker.bearingDeg(first.lat, first.lon, second.lat, second.lon),
                )
            }
            /**
             * Past the end, the last sample is returned with the final segment's bearing.
             */
            if (alongM >= samples.last().cumM) {
                val last = samples.last()
                val prior = samples[samples.lastIndex - 1]
                return AlongPoint(
                    lat = last.lat,
                    lon = last.lon,
                    bearingDeg = RouteProgressTracker.bearingDeg(prior.lat, prior.lon, last.lat, last.lon),
                )
            }
            /**
             * Adjacent ranges share endpoints, so an alongM exactly on a vertex picks the earlier
             * segment.
             */
            for (i in 0 until samples.lastIndex) {
                val a = samples[i]
                val b = samples[i + 1]
                if (alongM in a.cumM..b.cumM) {
                    // The floor keeps duplicate cumM values from dividing by zero.
                    val span = (b.cumM - a.cumM).coerceAtLeast(1e-6)
                    val t = ((alongM - a.cumM) / span).coerceIn(0.0, 1.0)
                    return AlongPoint(
                        lat = a.lat + (b.lat - a.lat) * t,
                        lon = a.lon + (b.lon - a.lon) * t,
                        bearingDeg = RouteProgressTracker.bearingDeg(a.lat, a.lon, b.lat, b.lon),
                    )
                }
            }
            /**
             * Reached only when no range contains alongM, for example a NaN alongM or cumM values
             * that are not ascending; it returns the last sample with bearing 0.
             */
            val last = samples.last()
            return AlongPoint(last.lat, last.lon, 0.0)
        }

        /**
         * Spherical destination point: moves distanceM along an initial bearing, with delta as the
         * angular distance in radians. From 0,0 at bearing 90 for 6378.1 m, delta is 0.001 rad and
         * the longitude becomes about 0.0573°. The result longitude is not wrapped to ±180.
         */
        fun destinationPoint(lat: Double, lon: Double, bearingDeg: Double, distanceM: Double): Pair<Double, Double> {
            val bearing = Math.toRadians(bearingDeg)
            val phi1 = Math.toRadians(lat)
            val lambda1 = Math.toRadians(lon)
            val delta = distanceM / 6_378_100.0
            val phi2 = asin(
                sin(phi1) * cos(delta) + cos(phi1) * sin(delta) * cos(bearing),
            )
            val lambda2 = lambda1 + atan2(
                sin(bearing) * sin(delta) * cos(phi1),
                cos(delta) - sin(phi1) * sin(phi2),
            )
            return Math.toDegrees(phi2) to Math.toDegrees(lambda2)
        }

        /** Arc sine with the argument clamped to [-1, 1] against rounding. */
        private fun asin(x: Double): Double = Math.asin(x.coerceIn(-1.0, 1.0))
    }

    /**
     * Returns the fields to their declared initial values, including the learned axis and bias, so
     * both must be learned again. The blend endpoints are not cleared, but beginBlend rewrites
     * them before tickBlend reads them.
     */
    fun reset() {
        mode = DrMode.Gps
        lastGoodGps = null
        lastAnyGps = null
        degradeSinceMs = null
        estLat = 0.0
        estLon = 0.0
        estSpeedMps = 0.0
        estBearingDeg = 0.0
        estAlongM = 0.0
        drStartedMs = 0L
        drDistanceM = 0.0
        lastTickMs = 0L
        blending = false
        pendingExitErrorM = null
        lastExitErrorM = null
        seedLat = null
        seedLon = null
        seedKind = "none"

        lastGnssSpeedMps = null
        lastGnssReportMs = 0L
        quietSinceMs = null
        standstill = false
        gnssMotionSinceMs = null
        gyroReleaseSinceMs = null
        recentGnssSpeeds.clear()

        imuMissing = true
        imuMotion = false
        brakeSeenSinceLoss = false

        fwdX = 0.0
        fwdY = 1.0
        fwdZ = 0.0
        axisSumX = 0.0
        axisSumY = 0.0
        axisSumZ = 0.0
        axisAccelCount = 0
        axisBrakeCount = 0
        forwardAxisConfident = false
        sawDeviceAccel = false
        lastHorizX = null; lastHorizY = null; lastHorizZ = null

        prevGnssSpeedMps = null
        prevGnssSpeedMs = 0L
        lastGnssAccelMps2 = null
        filteredLongAccel = 0.0
        speedUncertaintyMps = 0.0
        pullSustainSinceMs = null
        accelBiasMps2 = 0.0
        accelBiasConfidence = 0.0
        biasObsCount = 0
        lastBiasMs = 0L
        linearAccelSource = "scalar"
    }

    /**
     * Feed a GPS fix. Returns the current [DrOutput].
     */
    fun onGps(sample: GpsSample, constraint: DrConstraint? = null): DrOutput {
        // Recorded for every sample, including the unavailable one that onGnssSilence injects.
        lastAnyGps = sample
        val sampleTMs = sample.tMs

        // This branch always returns, so the code below only ever handles fixes that are not good.
        if (isGoodFix(sample)) {
            degradeSinceMs = null
            lastGoodGps = sample
            lastGnssReportMs = sampleTMs
            val reportedSpeed = sample.speedMps
            // Speed work needs a finite, non-negative value; rememberGnssSpeed runs first so the
            // median seed includes this fix.
            if (reportedSpeed != null && reportedSpeed.isFinite() && reportedSpeed >= 0) {
                rememberGnssSpeed(reportedSpeed)
                applyReportedSpeed(reportedSpeed, sampleTMs)
                updateGnssAccel(sample)
            }
            val bearing = sample.bearingDeg
            // A GNSS bearing overrides compass heading whenever the fix carries one.
            if (bearing != null && bearing.isFinite()) estBearingDeg = normalizeDeg(bearing)

            return when (mode) {
                DrMode.Gps -> {
                    estLat = sample.lat
                    estLon = sample.lon
                    if (constraint != null) estAlongM = alongOf(constraint, sample.lat, sample.lon)
                    output(sampleTMs)
                }
                // The first good fix after loss starts a blend, and later good fixes only advance
                // it, so the blend target stays at the first recovering fix.
                DrMode.Estimating, DrMode.PositionLost ->
                    if (blending) tickBlend(sampleTMs, constraint) else beginBlend(sample, constraint)
            }
        }

        if (mode == DrMode.Gps) {
            val degraded = isDegraded(sample)
            // A fix that is available and not degraded but still fails isGoodFix (accuracy between
            // goodAccuracyM and gpsDegradeAccuracyM) clears the degrade clock, yet it can still
            // trip loss through badLongEnough.
            if (sample.available && !degraded) {
                degradeSinceMs = null
            } else {
                // The first bad fix starts the degrade clock.
                val degradeStart = degradeSinceMs ?: sampleTMs.also { degradeSinceMs = it }
                // Age counts from the last good fix, or from the degrade start when there has been
                // none. With a last good fix at t=10000 and a bad one at t=13000, the age is 3000
                // ms, compared against gpsLossTimeoutMs.
                val ageSinceGood = lastGoodGps?.let { sampleTMs - it.tMs } ?: (sampleTMs - degradeStart)
                val badLongEnough = ageSinceGood >= config.gpsLossTimeoutMs
                val degradedLongEnough = sampleTMs - degradeStart >= config.gpsDegradeHoldMs
                // Loss needs either no good fix for gpsLossTimeoutMs, or isDegraded fixes for
                // gpsDegradeHoldMs.
                if (badLongEnough || (degraded && degradedLongEnough)) {
                    enterEstimating(sampleTMs, constraint)
                }
            }
        }

        return when (mode) {
            DrMode.Gps -> {
                // An unavailable fix holds the last good position instead of reporting the
                // sample's coordinates, which may be 0,0.
                val lat = if (!sample.available && lastGoodGps != null) lastGoodGps!!.lat else sample.lat
                val lon = if (!sample.available && lastGoodGps != null) lastGoodGps!!.lon else sample.lon
                estLat = lat
                estLon = lon
                // Along is recomputed only for an available fix with non-origin coordinates on a
                // route of at least two samples.
                if (sample.available && constraint != null && constraint.samples.size >= 2 && (lat != 0.0 || lon != 0.0)) {
                    estAlongM = alongOf(constraint, lat, lon)
                }
                output(sampleTMs)
            }
            // If enterEstimating just ran, this same call already returns the seeded estimate.
            DrMode.Estimating, DrMode.PositionLost -> output(sampleTMs)
        }
    }

    /**
     * Drives loss detection when fixes stop arriving: after gpsLossTimeoutMs since the last good
     * fix it feeds an unavailable sample. It acts only in Gps mode, not while blending, and only
     * after a good fix; no constraint is passed, so enterEstimating keeps the existing along
     * distance.
     */
    fun onGnssSilence(tMs: Long) {
        if (mode != DrMode.Gps || blending) return
        val last = lastGoodGps ?: return
        if (tMs - last.tMs >= config.gpsLossTimeoutMs) {
            onGps(GpsSample(tMs = tMs, lat = 0.0, lon = 0.0, available = false), constraint = null)
        }
    }

    /**
     * Feed a sensor frame at the IMU rate. Integrates only while Estimating or
     * blending back; in Gps mode it only learns the forward axis and bias (and
     * coasts while a degrade is pending).
     */
    fun onSensorTick(frame: SensorFrame, constraint: DrConstraint? = null): DrOutput {
        // In plain Gps mode, frames only refine heading, forward axis and bias; position comes
        // from fixes.
        if (mode == DrMode.Gps && !blending) {
            frame.headingDeg?.let { estBearingDeg = normalizeDeg(it) }
            observeForwardAxis(frame)
            learnAccelBias(frame)
            // While loss is pending, the position creeps along the route at the held speed so the
            // switch to estimation does not jump.
            if (degradeSinceMs != null) {
                coastAtHeldSpeed(frame, constraint)
            }
            return output(frame.tMs)
        }
        // With no blend, PositionLost keeps the estimate frozen and the tick clock is not
        // advanced.
        if (mode == DrMode.PositionLost && !blending) return output(frame.tMs)

        // dt is in seconds since the previous frame; the first frame after a reset gives 0.
        val dt = if (lastTickMs <= 0L) 0.0 else (frame.tMs - lastTickMs) / 1000.0
        // The clock only moves forward, so an older frame is dropped without rewinding it.
        if (lastTickMs <= 0L || frame.tMs >= lastTickMs) lastTickMs = frame.tMs
        // A non-positive dt or a gap over 2 s is skipped, but the clock has already advanced, so
        // the next frame integrates normally instead of covering the gap.
        if (dt <= 0.0 || dt > 2.0) return output(frame.tMs)

        // Compass heading is preferred; otherwise yaw rate is integrated, e.g. 350° + 20°/s × 0.5
        // s = 360°, normalized to 0.
        frame.headingDeg?.let { estBearingDeg = normalizeDeg(it) }
            ?: frame.yawRateDegPerS?.let { estBearingDeg = normalizeDeg(estBearingDeg + it * dt) }

        // Order matters: smoothLongitudinal must update filteredLongAccel before
        // updateSpeedFromImu reads it, and noteBraking sets the brake flag that observeImu needs
        // to declare standstill.
        learnAccelBias(frame)
        noteBraking(frame)
        smoothLongitudinal(frame, dt)

        // Speed is pinned to zero while standstill holds or the held GNSS speed is zero or below;
        // uncertainty still grows.
        if (standstill || (lastGnssSpeedMps != null && lastGnssSpeedMps!! <= 0.0)) {
            estSpeedMps = 0.0
            noteSpeedUncertainty(frame.tMs)
        } else {
            updateSpeedFromImu(frame, dt, constraint)
        }

        // Runs after the speed update so the standstill test sees this frame's speed.
        observeImu(frame)

        // During a blend the position comes from tickBlend, and no integrated distance is added.
        if (blending) return tickBlend(frame.tMs, constraint)

        if (standstill || (lastGnssSpeedMps != null && lastGnssSpeedMps!! <= 0.0)) return output(frame.tMs)
        val distDelta = estSpeedMps * dt
        drDistanceM += distDelta

        if (constraint != null && constraint.samples.size >= 2) {
            // On a route, the along distance advances but is capped at the route end, and position
            // and bearing snap to the polyline, overriding the compass bearing set above.
            estAlongM = min(estAlongM + distDelta, constraint.samples.last().cumM)
            val pt = pointAtAlong(constraint, estAlongM)
            estLat = pt.lat
            estLon = pt.lon
            estBearingDeg = pt.bearingDeg
        } else {
            // Without a usable route, steps along the current bearing on a sphere.
            val (lat, lon) = destinationPoint(estLat, estLon, estBearingDeg, distDelta)
            estLat = lat
            estLon = lon
        }

        // The cap is checked after moving, so the frame that crosses it still reports its advanced
        // position.
        if (shouldGiveUp(frame.tMs, constraint)) {
            mode = DrMode.PositionLost
        }
        return output(frame.tMs)
    }

    /**
     * Needs at least one fix; otherwise the mode stays Gps. The seed position is the current
     * estimate, which may already have coasted, not the seed fix's coordinates.
     */
    private fun enterEstimating(tMs: Long, constraint: DrConstraint?) {
        val seed = lastGoodGps ?: lastAnyGps ?: return
        mode = DrMode.Estimating
        drStartedMs = tMs
        drDistanceM = 0.0
        lastTickMs = tMs

        seedLat = estLat
        seedLon = estLon
        seedKind = if (lastGoodGps != null) "last_good_gps" else "last_any_gps"

        // Clears stop and yaw timers and the smoothed accel so integration starts from the seed
        // speed alone.
        quietSinceMs = null
        gyroReleaseSinceMs = null
        filteredLongAccel = 0.0

        val reported = seed.speedMps
        if (reported != null && reported.isFinite() && reported > 0) {
            // Median of recent speeds within 1 m/s of the last one softens a noisy final reading.
            // For recent speeds 10.2, 9.8, 10.0, 14 and 10.1 with latest 10.1, the close values
            // sort to 9.8, 10.0, 10.1, 10.2, and index 2 gives 10.1.
            val seedSpeed = medianRecentSpeed(reported) ?: reported
            lastGnssSpeedMps = seedSpeed
            lastGnssReportMs = seed.tMs
            estSpeedMps = seedSpeed.coerceAtMost(config.maxSpeedMps).coerceAtLeast(0.0)
            // A seed speed at or below standstill speed counts as braking already seen, so a stop
            // can be declared without fresh braking.
            brakeSeenSinceLoss = estSpeedMps <= config.standstillSpeedMps
        } else if (reported != null && reported.isFinite()) {
            lastGnssSpeedMps = 0.0
            lastGnssReportMs = seed.tMs
            estSpeedMps = 0.0
            brakeSeenSinceLoss = true
        } else {
            lastGnssSpeedMps = null
            estSpeedMps = 0.0
            brakeSeenSinceLoss = true
        }
        seed.bearingDeg?.let { estBearingDeg = normalizeDeg(it) }
        // Along is only recomputed if it is not already positive from Gps-mode tracking.
        if (constraint != null && estAlongM <= 0.0 && constraint.samples.size >= 2) {
            estAlongM = alongOf(constraint, estLat, estLon)
        }
    }

    /**
     * While GNSS is degraded but loss has not yet been declared, coast along
     * the route at the held speed.
     */
    private fun coastAtHeldSpeed(frame: SensorFrame, constraint: DrConstraint?) {
        // Uses the same dt rules as onSensorTick and shares lastTickMs. It moves only along a
        // route of at least two samples, so without one the position holds.
        val dt = if (lastTickMs <= 0L) 0.0 else (frame.tMs - lastTickMs) / 1000.0
        if (lastTickMs <= 0L || frame.tMs >= lastTickMs) lastTickMs = frame.tMs
        if (dt <= 0.0 || dt > 2.0 || estSpeedMps <= 0.0) return
        val distance = estSpeedMps * dt
        if (constraint != null && constraint.samples.size >= 2) {
            estAlongM = min(estAlongM + distance, constraint.samples.last().cumM)
            val pt = pointAtAlong(constraint, estAlongM)
            estLat = pt.lat
            estLon = pt.lon
            estBearingDeg = pt.bearingDeg
        }
    }

    /**
     * Makes a GNSS speed authoritative: it replaces the estimate immediately, while clearing a
     * standstill needs the motion to persist.
     */
    private fun applyReportedSpeed(speed: Double, tMs: Long) {
        lastGnssSpeedMps = speed
        lastGnssReportMs = tMs
        // At or below standstill speed the motion timer resets, and a speed of exactly zero or
        // below also marks braking.
        if (speed <= config.standstillSpeedMps) {
            gnssMotionSinceMs = null
            if (speed <= 0.0) {
                estSpeedMps = 0.0
                brakeSeenSinceLoss = true
            } else {
                estSpeedMps = speed.coerceIn(0.0, config.maxSpeedMps)
            }
            return
        }

        // Moving speeds are clamped into [minSpeedMps, maxSpeedMps].
        estSpeedMps = speed.coerceIn(config.minSpeedMps, config.maxSpeedMps)
        val motionSince = gnssMotionSinceMs ?: tMs.also { gnssMotionSinceMs = it }
        // Standstill, the quiet timer and the brake flag clear only after moving speeds have
        // lasted gnssMotionHoldMs.
        if (tMs - motionSince >= config.gnssMotionHoldMs) {
            standstill = false
            quietSinceMs = null
            brakeSeenSinceLoss = false
        }
    }

    private fun rememberGnssSpeed(speed: Double) {
        if (!speed.isFinite() || speed < 0.0) return
        recentGnssSpeeds.addLast(speed)
        while (recentGnssSpeeds.size > RECENT_GNSS_SPEEDS) recentGnssSpeeds.removeFirst()
    }

    /**
     * Needs three speeds within 1 m/s of latest; with an even count it takes the upper middle
     * value.
     */
    private fun medianRecentSpeed(latest: Double): Double? {
        val close = recentGnssSpeeds.filter { kotlin.math.abs(it - latest) <= 1.0 }
        if (close.size < 3) return null
        val sorted = close.sorted()
        return sorted[sorted.size / 2]
    }

    /** Derive GNSS acceleration from consecutive speeds and pair it with the
     *  most recent horizontal device accel for forward-axis learning. */
    private fun updateGnssAccel(sample: GpsSample) {
        // A fix without a speed leaves the previous speed baseline untouched.
        val speed = sample.speedMps ?: return
        val prev = prevGnssSpeedMps
        val prevT = prevGnssSpeedMs
        if (prev != null && sample.tMs > prevT) {
            val gpsDtLocal = (sample.tMs - prevT) / 1000.0
            // Only intervals from 50 ms to 3 s yield an acceleration; the baseline below still
            // updates, so the next pair starts fresh after a long gap.
            if (gpsDtLocal in 0.05..3.0) {
                val a = (speed - prev) / gpsDtLocal
                lastGnssAccelMps2 = a
                val hx = lastHorizX; val hy = lastHorizY; val hz = lastHorizZ
                // Pairs this GNSS acceleration with the last cached horizontal accel, which may
                // have been sampled up to one fix interval earlier.
                if (hx != null && hy != null && hz != null) accumulateForwardAxis(a, doubleArrayOf(hx, hy, hz))
            }
        }
        prevGnssSpeedMps = speed
        prevGnssSpeedMs = sample.tMs
    }

    /** Cache the most recent horizontal device-frame linear accel so the next
     *  GNSS speed-rate tick can pair with it for forward-axis learning. */
    private fun observeForwardAxis(frame: SensorFrame) {
        val h = horizontalDeviceAccel(frame) ?: return
        sawDeviceAccel = true
        lastHorizX = h[0]; lastHorizY = h[1]; lastHorizZ = h[2]
    }

    /**
     * Horizontal device accel from real 3-axis vectors: the component along
     * gravity is removed when a gravity vector is available. Returns null
     * when no 3-axis source is available (caller falls back to forwardAccelMps2).
     */
    private fun horizontalDeviceAccel(frame: SensorFrame): DoubleArray? {
        // X and Y are required, and a missing Z counts as 0.
        val lax = frame.linAccelX ?: return null
        val lay = frame.linAccelY ?: return null
        val laz = frame.linAccelZ ?: 0.0
        val gx = frame.gravityX
        val gy = frame.gravityY
        val gz = frame.gravityZ
        // Without a gravity vector the device is taken as lying flat, so Z is dropped.
        if (gx == null || gy == null || gz == null) return doubleArrayOf(lax, lay, 0.0)
        val gmag2 = gx * gx + gy * gy + gz * gz
        // A gravity magnitude under 1 m/s² is treated as unusable, with the same flat fallback.
        if (gmag2 < 1.0) return doubleArrayOf(lax, lay, 0.0)
        val gmag = 1.0 / sqrt(gmag2)
        val ux = gx * gmag; val uy = gy * gmag; val uz = gz * gmag
        // Subtracts the component along unit gravity. For gravity (0,0,9.81) and accel (1,2,3), u
        // is (0,0,1), vdot is 3 and the result is (1,2,0).
        val vdot = lax * ux + lay * uy + laz * uz
        return doubleArrayOf(lax - vdot * ux, lay - vdot * uy, laz - vdot * uz)
    }

    /** Accumulate one forward-axis observation (signed by GNSS speed-rate) and
     *  promote to a CONFIDENT axis once enough diverse samples agree (coherence). */
    private fun accumulateForwardAxis(aGnss: Double, horiz: DoubleArray) {
        val hmag = sqrt(horiz[0] * horiz[0] + horiz[1] * horiz[1] + horiz[2] * horiz[2])
        // Weak GNSS acceleration or weak horizontal accel is ignored, since its direction carries
        // little signal.
        if (kotlin.math.abs(aGnss) < 0.5 || hmag < 0.2) return
        // Braking vectors point backward, so flipping them makes every observation point forward.
        val sign = if (aGnss >= 0.0) 1.0 else -1.0
        axisSumX += sign * horiz[0] / hmag
        axisSumY += sign * horiz[1] / hmag
        axisSumZ += sign * horiz[2] / hmag
        if (aGnss >= 0.5) axisAccelCount++ else axisBrakeCount++
        val n = axisAccelCount + axisBrakeCount
        val mag = sqrt(axisSumX * axisSumX + axisSumY * axisSumY + axisSumZ * axisSumZ)
        // mag/n is the mean resultant length, 1 when every vector agrees; with six observations
        // whose sum has length 5, 0.83 passes.
        if (axisAccelCount >= 3 && axisBrakeCount >= 3 && mag / n >= 0.75) {
            val inv = 1.0 / mag
            fwdX = axisSumX * inv; fwdY = axisSumY * inv; fwdZ = axisSumZ * inv
            forwardAxisConfident = true
        }
    }

    /** Longitudinal (forward) acceleration m/s^2 (+ = speeding up). Uses the
     *  learned device axis when 3-axis accel is available (null until that axis
     *  is confident); otherwise falls back to the frame's scalar forward accel. */
    private fun longitudinalAccel(frame: SensorFrame): Double? {
        // When a 3-axis accel exists, the scalar forwardAccelMps2 is ignored even if the frame
        // sets it.
        val h = horizontalDeviceAccel(frame)
        if (h != null) {
            if (!forwardAxisConfident) return null
            return h[0] * fwdX + h[1] * fwdY + h[2] * fwdZ
        }
        return frame.forwardAccelMps2
    }

    /** Online accelerometer-bias observer: when a reference acceleration is
     *  known — zero at a calm standstill, the GNSS acceleration while GNSS is
     *  good and steady, or zero while cruising calmly in Estimating mode — the
     *  residual of the longitudinal accel is tracked by a leaky filter. */
    private fun learnAccelBias(frame: SensorFrame) {
        val a = longitudinalAccel(frame) ?: return   // needs a trusted axis to observe the bias
        // The first observation assumes 0.1 s; intervals are capped at 1 s, and repeated
        // timestamps are skipped.
        val dt = if (lastBiasMs <= 0L) 0.1 else ((frame.tMs - lastBiasMs) / 1000.0).coerceIn(0.0, 1.0)
        lastBiasMs = frame.tMs
        if (dt <= 0.0) return
        val gnss = lastGnssAccelMps2
        // GNSS serves as the reference only in Gps mode with no pending degrade, gentle
        // acceleration under 0.8 m/s², and a speed update within 1.5 s.
        val gnssQuiet = mode == DrMode.Gps && degradeSinceMs == null && gnss != null &&
            kotlin.math.abs(gnss) < 0.8 && (frame.tMs - prevGnssSpeedMs) <= 1500L
        // The checks run in order: a calm standstill means zero, quiet GNSS gives its
        // acceleration, and calm cruising while Estimating means zero. Anything else skips the
        // frame.
        val reference = when {
            standstill && kotlin.math.abs(a) <= config.accelDeadbandMps2 -> 0.0
            gnssQuiet -> gnss
            mode == DrMode.Estimating && !standstill &&
                kotlin.math.abs(a - accelBiasMps2) <= config.accelDeadbandMps2 &&
                kotlin.math.abs(filteredLongAccel) <= config.accelDeadbandMps2 -> 0.0
            else -> null
        } ?: return
        val residual = a - reference
        // Residuals beyond accelBiasOutlierMps2 are rejected so a bump or brake does not pull the
        // bias.
        if (kotlin.math.abs(residual) > config.accelBiasOutlierMps2) return
        // First-order low-pass, alpha = dt/(tau+dt), with tau at least 0.5 s; for tau 10 s and dt
        // 0.1 s, alpha ≈ 0.0099.
        val alpha = (dt / (config.accelBiasTauS.coerceAtLeast(0.5) + dt)).coerceIn(0.0, 1.0)
        accelBiasMps2 += alpha * (residual - accelBiasMps2)
        biasObsCount++
        accelBiasConfidence = (1.0 - exp(-biasObsCount / 40.0)).coerceIn(0.0, 1.0)
    }

    /**
     * Longitudinal acceleration with the learned accelerometer bias removed.
     */
    private fun correctedLongitudinal(frame: SensorFrame): Double? {
        val raw = longitudinalAccel(frame) ?: return null
        return raw - accelBiasMps2
    }

    /**
     * Low-passes the corrected accel with tau at least 0.05 s; frames without a usable reading
     * leave the filter unchanged.
     */
    private fun smoothLongitudinal(frame: SensorFrame, dt: Double) {
        val a = correctedLongitudinal(frame) ?: return
        val alpha = (dt / (config.longitudinalFilterTauS.coerceAtLeast(0.05) + dt)).coerceIn(0.0, 1.0)
        filteredLongAccel += alpha * (a - filteredLongAccel)
    }

    /**
     * 0.5·exp(age/tau), capped at 50: age 0 gives 0.5, and age equal to speedTrustTauS gives about
     * 1.36.
     */
    private fun noteSpeedUncertainty(tMs: Long) {
        if (drStartedMs <= 0L) return
        val ageS = (tMs - drStartedMs).coerceAtLeast(0L) / 1000.0
        speedUncertaintyMps = (0.5 * exp(ageS / config.speedTrustTauS)).coerceAtMost(50.0)
    }

    /**
     * Adjusts speed from the IMU only when the accel is clearly non-zero, and falls back to the
     * route speed profile when nothing else is known.
     */
    private fun updateSpeedFromImu(frame: SensorFrame, dt: Double, constraint: DrConstraint?) {
        noteSpeedUncertainty(frame.tMs)

        val corrected = correctedLongitudinal(frame)
        val longitudinal = frame.forwardAccelMps2
        val hasAxes = frame.linAccelX != null
        val gyro = frame.yawRateDegPerS

        // With no IMU data at all, the route profile lifts speed only when GNSS speed is unknown
        // and the estimate sits near the minimum.
        if (corrected == null && longitudinal == null && !hasAxes && gyro == null) {
            if (constraint != null && lastGnssSpeedMps == null && estSpeedMps < config.minSpeedMps + 0.1) {
                val cons = sampleAtAlong(constraint, estAlongM)?.speedKmh
                if (cons != null && cons > 1.0) {
                    estSpeedMps = (cons / 3.6).coerceIn(config.minSpeedMps, config.maxSpeedMps)
                }
            }
            return
        }
        // A 3-axis frame with no confident axis gives null here, so speed is held.
        if (corrected == null) return

        val accelIsMeaningful = kotlin.math.abs(corrected) >= config.accelDeadbandMps2
        val filteredIsMeaningful = kotlin.math.abs(filteredLongAccel) >= config.accelDeadbandMps2

        // Integrate only when both the instant and the filtered accel clear the
        // deadband. Without GNSS speed, the route's speed profile caps the
        // estimate or lifts it off the minimum.
        if (accelIsMeaningful && filteredIsMeaningful) {
            // Euler step: 10 m/s + 0.8 m/s² × 0.1 s = 10.08 m/s, kept within [0, maxSpeedMps].
            estSpeedMps = (estSpeedMps + corrected * dt)
                .coerceAtLeast(0.0)
                .coerceAtMost(config.maxSpeedMps)
        }

        // With GNSS speed unknown, the profile speed caps the estimate from above or lifts it off
        // the minimum, but only while the filtered accel is meaningful.
        if (lastGnssSpeedMps == null && filteredIsMeaningful) {
            val constraintMs = if (constraint != null) {
                sampleAtAlong(constraint, estAlongM)?.speedKmh?.let { it / 3.6 }
            } else {
                null
            }
            if (constraintMs != null && constraintMs > 1.0 && estSpeedMps > constraintMs) {
                estSpeedMps = constraintMs
            } else if (constraintMs != null && constraintMs > 1.0 && estSpeedMps < config.minSpeedMps) {
                estSpeedMps = constraintMs.coerceAtMost(config.maxSpeedMps)
            }
        }
    }

    /**
     * Sets the brake flag on a hard decel, and clears it when calm rolling above standstill speed
     * follows.
     */
    private fun noteBraking(frame: SensorFrame) {
        val a = correctedLongitudinal(frame) ?: return
        if (a <= config.brakeAccelMps2) {
            brakeSeenSinceLoss = true
        } else if (brakeSeenSinceLoss && !standstill &&
            estSpeedMps > config.standstillSpeedMps &&
            kotlin.math.abs(a) < config.standstillAccelMps2
        ) {
            // Rolling on calmly above standstill speed after a brake clears the
            // brake flag, so a new stop needs fresh braking evidence.
            brakeSeenSinceLoss = false
            quietSinceMs = null
        }
    }

    /**
     * Classifies each frame as motion or quiet, and enters or leaves standstill from sustained
     * evidence.
     */
    private fun observeImu(frame: SensorFrame) {
        observeForwardAxis(frame)
        val accelMag = correctedLongitudinal(frame)
        val gyro = frame.yawRateDegPerS
        // With neither usable accel nor yaw rate, the quiet timer resets, so standstill cannot
        // build.
        if (accelMag == null && gyro == null) {
            imuMissing = true
            imuMotion = false
            quietSinceMs = null
            return
        }
        imuMissing = false

        // Pull-away needs both the instant and the filtered accel forward at once.
        val deterministicMotion =
            accelMag != null && accelMag >= config.accelDeadbandMps2 &&
                filteredLongAccel >= config.pullAwayAccelMps2
        if (deterministicMotion) {
            pullSustainSinceMs = pullSustainSinceMs ?: frame.tMs
        } else {
            pullSustainSinceMs = null
        }
        val pullMotion = pullSustainSinceMs?.let {
            frame.tMs - it >= config.pullAwaySustainMs
        } ?: false

        // A confident standstill has gyro noise far below this threshold;
        // require a clear, sustained yaw rate before ending the stop.
        val yawMotion = gyro != null && kotlin.math.abs(gyro) >=
            config.standstillGyroDegPerS * 4.0
        if (yawMotion) {
            gyroReleaseSinceMs = gyroReleaseSinceMs ?: frame.tMs
        } else {
            gyroReleaseSinceMs = null
        }
        val yawMotionSustained = gyroReleaseSinceMs?.let {
            frame.tMs - it >= config.standstillGyroSustainMs
        } ?: false

        val motion = pullMotion || yawMotionSustained

        // Standstill ends only on sustained pull or yaw; speed restarts at zero and the brake flag
        // clears.
        if (standstill) {
            if (motion) {
                imuMotion = true
                quietSinceMs = null
                standstill = false
                estSpeedMps = 0.0
                brakeSeenSinceLoss = false
                pullSustainSinceMs = null
            }
            return
        }

        val accelQuiet = accelMag == null || kotlin.math.abs(accelMag) < config.standstillAccelMps2
        val gyroQuiet = gyro == null || kotlin.math.abs(gyro) < config.standstillGyroDegPerS
        val stopEvidence = accelMag != null && accelMag <= config.brakeAccelMps2

        // The motion rule depends on context: after braking at low speed only sustained motion or
        // gyro counts, during a decel only gyro counts, and otherwise either sensor being
        // non-quiet counts.
        val motionEvidence = if (brakeSeenSinceLoss && estSpeedMps <= config.standstillSpeedMps) {
            // Near standstill after braking, accel noise is ignored; sustained
            // pull-away or yaw, or a non-quiet gyro, still counts as motion.
            motion || !gyroQuiet
        } else if (stopEvidence) {
            !gyroQuiet
        } else {
            !accelQuiet || !gyroQuiet
        }

        if (motionEvidence) {
            imuMotion = true
            quietSinceMs = null
            return
        }

        imuMotion = false
        val qs = quietSinceMs ?: frame.tMs.also { quietSinceMs = it }
        // Standstill requires braking evidence, low speed and a quiet stretch lasting
        // standstillHoldMs.
        if (brakeSeenSinceLoss && estSpeedMps <= config.standstillSpeedMps && frame.tMs - qs >= config.standstillHoldMs) {
            standstill = true
            estSpeedMps = 0.0
            gnssMotionSinceMs = null
        }
    }

    /**
     * Records the exit error, then either snaps to the fix when there is no usable route or starts
     * a timed blend along it.
     */
    private fun beginBlend(sample: GpsSample, constraint: DrConstraint?): DrOutput {
        val exitError = RouteProgressTracker.haversineM(estLat, estLon, sample.lat, sample.lon)
        pendingExitErrorM = exitError
        if (constraint == null || constraint.samples.size < 2) {
            blending = false
            mode = DrMode.Gps
            estLat = sample.lat
            estLon = sample.lon
            lastExitErrorM = exitError
            pendingExitErrorM = null
            return output(sample.tMs, exitError)
        }
        blendFromAlong = estAlongM
        blendToAlong = alongOf(constraint, sample.lat, sample.lon)
        blendStartMs = sample.tMs
        blending = true
        // The mode stays Estimating during the blend so outputs remain flagged as estimated.
        mode = DrMode.Estimating
        lastTickMs = sample.tMs
        // Adopts the recovering fix's positive speed, clamped to the configured range.
        sample.speedMps?.let { if (it > 0) estSpeedMps = it.coerceIn(config.minSpeedMps, config.maxSpeedMps) }
        sample.bearingDeg?.let { estBearingDeg = normalizeDeg(it) }
        return tickBlend(sample.tMs, constraint)
    }

    /**
     * Without a route, or after the blend has ended, this finishes immediately and emits the
     * pending exit error.
     */
    private fun tickBlend(tMs: Long, constraint: DrConstraint?): DrOutput {
        if (constraint == null || !blending) {
            blending = false
            mode = DrMode.Gps
            val err = pendingExitErrorM
            pendingExitErrorM = null
            lastExitErrorM = err
            return output(tMs, err)
        }
        // Linear progress: with blendDurationMs 2000 and 500 ms elapsed, progress is 0.25, so a
        // blend from 1000 to 1040 gives 1010.
        val progress = min(1.0, (tMs - blendStartMs).coerceAtLeast(0L).toDouble() / config.blendDurationMs)
        // Along may move backward when the fix lies behind the estimate.
        estAlongM = blendFromAlong + (blendToAlong - blendFromAlong) * progress
        val pt = pointAtAlong(constraint, estAlongM)
        estLat = pt.lat
        estLon = pt.lon
        estBearingDeg = pt.bearingDeg

        if (progress >= 1.0) {
            blending = false
            mode = DrMode.Gps
            val err = pendingExitErrorM
            pendingExitErrorM = null
            lastExitErrorM = err
            // On completion, along snaps exactly to the target and the exit error is emitted once.
            estAlongM = blendToAlong
            return output(tMs, err)
        }
        return output(tMs)
    }

    /**
     * Only Estimating can give up; a tunnel span suspends both the duration cap and the distance
     * cap.
     */
    private fun shouldGiveUp(tMs: Long, constraint: DrConstraint?): Boolean {
        if (mode != DrMode.Estimating) return false
        if (onOpenTunnelSpan(constraint)) return false
        if (tMs - drStartedMs >= config.maxDrDurationMs) return true
        return drDistanceM >= config.maxDrDistanceM
    }

    /**
     * Scans runs of consecutive tunnel samples; each run spans from its first to last cumM, plus
     * tunnelExitMarginM. Tunnel samples at 500, 600 and 700 with a 50 margin match any along from
     * 500 to 750.
     */
    private fun onOpenTunnelSpan(constraint: DrConstraint?): Boolean {
        val samples = constraint?.samples ?: return false
        if (samples.size < 2) return false
        var i = 0
        while (i < samples.size) {
            if (!samples[i].isTunnel) {
                i++
                continue
            }
            val start = samples[i].cumM
            var end = start
            while (i < samples.size && samples[i].isTunnel) {
                end = samples[i].cumM
                i++
            }
            if (estAlongM >= start && estAlongM <= end + config.tunnelExitMarginM) return true
        }
        return false
    }

    /**
     * A fix at 0,0 is rejected, and a missing accuracy counts as good.
     */
    private fun isGoodFix(sample: GpsSample): Boolean {
        if (!sample.available) return false
        if (sample.lat == 0.0 && sample.lon == 0.0) return false
        val acc = sample.accuracyM
        if (acc != null) return acc.isFinite() && acc > 0 && acc <= config.goodAccuracyM
        return true
    }

    /**
     * A missing or non-finite accuracy is not degraded; only unavailability or accuracy beyond
     * gpsDegradeAccuracyM is.
     */
    private fun isDegraded(sample: GpsSample): Boolean {
        if (!sample.available) return true
        val acc = sample.accuracyM
        if (acc != null && acc.isFinite() && acc > config.gpsDegradeAccuracyM) return true
        return false
    }

    /**
     * Builds the output: estimated is true while Estimating or blending, and never in
     * PositionLost. alongM is null in Gps mode when the estimate is not positive, which includes
     * NaN.
     */
    private fun output(tMs: Long, exitError: Double? = null): DrOutput {
        val degraded = mode == DrMode.Estimating || blending
        return DrOutput(
            mode = mode,
            lat = estLat,
            lon = estLon,
            speedMps = estSpeedMps,
            bearingDeg = estBearingDeg,
            estimated = degraded && mode != DrMode.PositionLost,
            positionLost = mode == DrMode.PositionLost,
            alongM = if (!(estAlongM > 0.0) && mode == DrMode.Gps) null else estAlongM,
            exitErrorM = exitError,
        )
    }
}
