package no.welmevex.app

/** Receives raw sensor samples, identified by Android sensor type. */
fun interface SensorSink {
    /**
     * As a fun interface, a lambda can serve as the sink.
     */
    fun onSensorChanged(androidType: Int, values: FloatArray, timestampNanos: Long, accuracy: Int)
}
