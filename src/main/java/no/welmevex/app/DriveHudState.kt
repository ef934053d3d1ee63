package no.welmevex.app

/**
 * Everything the HUD needs per frame, as pure data.
 */
data class DriveHudState(
    /** Distance to the next turn in km, or null when there is none. */
    val distanceToTurnKm: Double? = null,
    val minutesToBreak: Double? = null,
    val ecoActive: Boolean = false,
    /** Whether the destination ETA is shown; off by default. */
    val showTripEta: Boolean = false,
    val tripEtaMinutes: Double? = null,
    val breakRemindersEnabled: Boolean = true,
    /** Break shown as distance rather than time. */
    val breakAsDistance: Boolean = false,
    /** Unit convention for rendered distances and speeds. */
    val unitSystem: UnitSystem = UnitSystem.METRIC,
    /** Committed map-rotation mode. */
    val rotationMode: MapRotationMode = MapRotationMode.NorthUp,
    val snapRotationBackToMode: Boolean = true,
    /** Whether auto-zoom applies while moving. */
    val autoZoomWhileMoving: Boolean = false,
    /** Zoom level used by auto-zoom while moving. */
    val autoZoomLevel: Double = 16.5,
    /** Altitude in metres, or null when unknown. */
    val altitudeM: Double? = null,
    /** 3D terrain toggle state. */
    val optIn3d: Boolean = false,
    val contoursEnabled: Boolean = false,
    /** Camera pitch in degrees; 0 is a top-down view. */
    val cameraTiltDeg: Double = 0.0,
    /** Whether Vulkan rendering is available on this device. */
    val vulkanAvailable: Boolean = true,
    /** Name of the current street, or null when unknown. */
    val currentStreet: String? = null,
    /** Course of the last fix in degrees, or null when unknown; a travel-up map turns to it. */
    val courseDeg: Double? = null,
    /** Current speed in km/h, or null when unknown. */
    val currentSpeedKmh: Double? = null,
    /** Posted speed limit in km/h (null = unknown). */
    val currentSpeedLimitKmh: Double? = null,
    /** Live overspeed signal for the drive HUD. */
    val overspeed: Boolean = false,
)
