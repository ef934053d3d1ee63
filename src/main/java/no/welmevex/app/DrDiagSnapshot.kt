package no.welmevex.app

/** Øyeblikksbilde av diagnoseverdier for dødregningen. */
data class DrDiagSnapshot(
    val mode: DrMode,
    val seedLat: Double?,
    val seedLon: Double?,
    val seedKind: String,
    val integratedM: Double,
    val speedMps: Double,
    val bearingDeg: Double,
    val alongM: Double,
    val blending: Boolean,
    val standstill: Boolean?,
    /** Estimert fart-usikkerhet, m/s. */
    val speedUncertaintyMps: Double = 0.0,
    val forwardAxisState: String = "scalar",
    /** Akselerometer-bias, m/s². */
    val accelBiasMps2: Double = 0.0,
    val accelBiasConfidence: Double = 0.0,
    val linearAccelSource: String = "scalar",
)
