@file:JvmName("ImuReadoutKt")

package no.welmevex.app

import java.util.Locale

/** Calibration instruction shown to the user. */
const val IMU_CALIBRATION_INSTRUCTION =
    "Find a level concrete surface, like the floor of your garage, then tap Calibrate. " +
        "The unit will then use the current values as level."

/** Plugin card description. */
const val IMU_PLUGIN_PURPOSE =
    "For a phone or tablet mounted in a vehicle: shows pitch, tilt and compass heading."

/** Degrees with explicit sign and one decimal. */
fun formatImuDegrees(value: Double?): String {
    if (value == null) return "--"
    // Locale.US keeps the decimal point a dot. For example, 2.34 gives "+2.3°" and 0 gives
    // "+0.0°".
    return String.format(Locale.US, "%+.1f°", value)
}

/** Heading normalized to 0..360 as a three-digit compass bearing. */
fun formatImuHeading(value: Double?): String {
    if (value == null) return "--"
    // Kotlin % keeps the sign of the dividend. So -30 gives 330, and 725 gives 5.
    val normalized = ((value % 360.0) + 360.0) % 360.0
    // Rounds to a whole degree, so 359.6 prints as "360°".
    return String.format(Locale.US, "%03.0f°", normalized)
}
