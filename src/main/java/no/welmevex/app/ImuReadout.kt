package no.welmevex.app

/** Parsed IMU guest readout. */
data class ImuReadout(
    val status: ImuStatus,
    val statusText: String,
    val noticeText: String?,
    val calibrated: Boolean,
    val calibratedDate: String?,
    val pitchDeg: Double?,
    val rollDeg: Double?,
    val tiltDeg: Double?,
    val headingDeg: Double?,
    val sensors: ImuSensorsPresent,
)
