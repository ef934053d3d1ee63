package no.welmevex.app

/**
 * latest may return null, so callers must handle a missing frame.
 */
interface DrSensorSource {
    /** Siste sensor-ramme for gitt tidspunkt. */
    fun latest(nowMs: Long): SensorFrame?
}
