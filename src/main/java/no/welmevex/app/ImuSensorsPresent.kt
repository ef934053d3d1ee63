package no.welmevex.app

/**
 * The device's IMU sensor presence mask: which of the five sensor kinds
 * resolved to a hardware sensor.
 */
data class ImuSensorsPresent(
    val gravity: Boolean = false,
    val accelerometer: Boolean = false,
    val gyroscope: Boolean = false,
    val linearAcceleration: Boolean = false,
    val magneticField: Boolean = false,
) {
    /**
     * The present sensors by HUD label — `emptyList()` when none is present.
     */
    fun labels(): List<String> = buildList {
        // Labels follow this fixed order, and magneticField is labelled "magnetometer".
        if (gravity) add("gravity")
        if (accelerometer) add("accelerometer")
        if (gyroscope) add("gyroscope")
        if (linearAcceleration) add("linear acceleration")
        if (magneticField) add("magnetometer")
    }
}
