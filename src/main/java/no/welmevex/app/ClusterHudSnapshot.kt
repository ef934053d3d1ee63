package no.welmevex.app

/**
 * The full set of values that drive the cluster HUD surfaces.
 */
data class ClusterHudSnapshot(
    val routeActive: Boolean = false,
    val lat: Double? = null,
    val lon: Double? = null,
    val headingDeg: Double? = null,
    val speedKmh: Double? = null,
    val hAccM: Double? = null,

    val speedLimitKmh: Double? = null,
    val overspeed: Boolean = false,

    val maneuverType: String? = null,
    val maneuverIconKey: String? = null,
    val maneuverDistanceM: Double? = null,
    val maneuverStreetName: String? = null,

    val ecoEnabled: Boolean = false,
    val ecoProfile: String? = null,

    val tripEta: String? = null,
    val tripRemainingDurationS: Double? = null,
    val tripRemainingDistanceM: Double? = null,

    val restActive: Boolean = false,
    val restMinutesToBreak: Double? = null,
    val restDistanceToBreakM: Double? = null,

    val attitudeYawDeg: Double? = null,
    val attitudeRollDeg: Double? = null,
    val attitudePitchDeg: Double? = null,
    val attitudeHeadingDeg: Double? = null,
    val imuCalibrated: Boolean? = null,

    val routePolyline: String = "",
    val roadSignWarningJson: String = "{}",
    val childrenWarningJson: String = "{}",
    val cameraWarningJson: String = "{}",
    val camerasOptedIn: Boolean = false,
)
