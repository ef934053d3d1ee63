package no.welmevex.app

/**
 * Tunables for GPS-denied dead-reckoning.
 */
data class DrConfig(
    val gpsLossTimeoutMs: Long = 2000L,
    val gpsDegradeAccuracyM: Float = 40f,
    val gpsDegradeHoldMs: Long = 1500L,
    val goodAccuracyM: Float = 25f,
    val maxDrDurationMs: Long = 360_000L,
    val maxDrDistanceM: Double = 15_000.0,
    val blendDurationMs: Long = 800L,
    /** Physical speed guards (m/s). */
    val minSpeedMps: Double = 0.5,
    val maxSpeedMps: Double = 50.0,
    val accelDeadbandMps2: Double = 0.2,
    /** Longitudinal filter time constant (s). */
    val longitudinalFilterTauS: Double = 0.5,
    /** Standstill detection thresholds. */
    val standstillAccelMps2: Double = 0.15,
    val standstillGyroDegPerS: Double = 2.0,
    val standstillHoldMs: Long = 1000L,
    val standstillSpeedMps: Double = 0.5,
    val brakeAccelMps2: Double = -0.75,
    val speedTrustTauS: Double = 8.0,
    /** Pull-away detection thresholds. */
    val pullAwayAccelMps2: Double = 0.22,
    val pullAwaySustainMs: Long = 200L,
    val standstillGyroSustainMs: Long = 200L,
    val gnssMotionHoldMs: Long = 1000L,
    val accelBiasTauS: Double = 4.0,
    val accelBiasOutlierMps2: Double = 1.0,
    val tunnelExitMarginM: Double = 300.0
)
