package no.welmevex.app

/**
 * A single sensor sample. All fields except the timestamp are optional.
 */
data class SensorFrame(
    val tMs: Long,
    /** Heading in degrees. */
    val headingDeg: Double? = null,
    /** Yaw rate in degrees/second. */
    val yawRateDegPerS: Double? = null,
    /** Forward linear accel in m/s^2. */
    val forwardAccelMps2: Double? = null,
    /** Linear acceleration channels. */
    val linAccelX: Double? = null,
    val linAccelY: Double? = null,
    val linAccelZ: Double? = null,
    /** Gravity channels. */
    val gravityX: Double? = null,
    val gravityY: Double? = null,
    val gravityZ: Double? = null,
)
