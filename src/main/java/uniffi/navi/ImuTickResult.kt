/*
 * Holds one IMU tick's call kind and message, an optional state JSON string, and the elapsed
 * milliseconds.
 */
package uniffi.navi

public data class ImuTickResult (
    public var `kind`: ImuCallKind, 
    public var `message`: String, 
    public var `stateJson`: kotlin.String?, 
    public var `elapsedMs`: kotlin.ULong
) {
    public companion object
}
