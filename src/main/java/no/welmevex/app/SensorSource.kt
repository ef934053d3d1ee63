package no.welmevex.app

/**
 * Seam between the sensor pipeline and the underlying hardware/system.
 */
interface SensorSource {
    /**
     * Keyed by androidType alone, so unregister takes the type without the sink.
     */
    fun register(androidType: Int, samplingPeriodUs: Int, sink: SensorSink): Boolean
    fun unregister(androidType: Int)
    fun hasSensor(androidType: Int): Boolean
}
