package uniffi.navi

/**
 * Mutable call outcome: kind, message, elapsed milliseconds, optional JSON result and peak guest
 * memory bytes.
 */
data class CampingCallResult (
    var `kind`: CampingCallKind, 
    var `message`: kotlin.String, 
    var `elapsedMs`: kotlin.ULong, 
    var `resultJson`: kotlin.String?, 
    var `peakGuestMemoryBytes`: kotlin.ULong
) {
    
    companion object
}
