/*
 * Holds one reading as a value list whose length this type does not fix, a timestamp and an
 * integer accuracy.
 */
package uniffi.navi

/**
 * A single IMU sensor reading.
 */
public data class ImuSensorSample (
    public var `values`: kotlin.collections.List<kotlin.Double>, 
    public var `timestampMs`: kotlin.Long, 
    public var `accuracy`: kotlin.Int, 
) {
    public companion object
}
