/*
 * Decodes the guest's JSON readout into ImuReadout. It returns null for null or blank input,
 * invalid JSON, a missing status, or an unknown status string. Missing numbers and blank strings
 * become null, and a missing sensors object marks every sensor absent.
 */
package no.welmevex.app

import org.json.JSONException
import org.json.JSONObject

/** Tolerant decoder for the guest readout; malformed input yields null. */
object ImuReadoutParser {
    fun parse(json: String?): ImuReadout? {
        if (json.isNullOrBlank()) return null
        return try {
            val root = JSONObject(json)
            // May be null, in which case each sensor flag falls back to false.
            val sensors = root.optJSONObject("sensors")
            // Inside the arguments, "?: return null" exits parse when the status is unrecognised.
            // getString throws JSONException when status is absent, which is caught below.
            ImuReadout(
                status = status(root.getString("status")) ?: return null,
                statusText = root.optString("status_text", ""),
                noticeText = root.optJSONObject("notice")?.optString("text")?.takeIf { it.isNotBlank() },
                calibrated = root.optBoolean("calibrated", false),
                calibratedDate = root.optStringOrNull("calibrated_date"),
                pitchDeg = root.optDoubleOrNull("pitch_deg"),
                rollDeg = root.optDoubleOrNull("roll_deg"),
                tiltDeg = root.optDoubleOrNull("tilt_deg"),
                headingDeg = root.optDoubleOrNull("heading_deg"),
                sensors = ImuSensorsPresent(
                    gravity = sensors?.optBoolean("gravity", false) ?: false,
                    accelerometer = sensors?.optBoolean("accelerometer", false) ?: false,
                    gyroscope = sensors?.optBoolean("gyroscope", false) ?: false,
                    linearAcceleration = sensors?.optBoolean("linear_acceleration", false) ?: false,
                    magneticField = sensors?.optBoolean("magnetic_field", false) ?: false,
                ),
            )
        } catch (_: JSONException) {
            null
        }
    }

    private fun status(raw: String): ImuStatus? = when (raw) {
        "no_sensor" -> ImuStatus.NO_SENSOR
        "collecting" -> ImuStatus.COLLECTING
        "uncalibrated" -> ImuStatus.UNCALIBRATED
        "calibrated" -> ImuStatus.CALIBRATED
        else -> null
    }

    /**
     * optDouble yields NaN for values it cannot convert, so "abc" gives null while "12.5" gives
     * 12.5. Infinite values are also dropped.
     */
    private fun JSONObject.optDoubleOrNull(key: String): Double? =
        if (isNull(key) || !has(key)) null else optDouble(key).takeIf { it.isFinite() }

    /**
     * A JSON null, a missing key and a blank string all become null.
     */
    private fun JSONObject.optStringOrNull(key: String): String? =
        if (isNull(key) || !has(key)) null else optString(key).takeIf { it.isNotBlank() }
}
