package no.welmevex.app

/**
 * The observable IMU-tracker status tiers.
 */
enum class ImuStatus {
    /**
     * Declaration order fixes each tier's ordinal and compareTo order.
     */
    NO_SENSOR,

    UNCALIBRATED,

    CALIBRATED,

    COLLECTING,
}
