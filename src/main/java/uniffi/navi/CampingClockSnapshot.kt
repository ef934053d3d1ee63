package uniffi.navi

/**
 * Mutable clock reading: signed year, unsigned month and day, timezone name and Unix seconds.
 */
data class CampingClockSnapshot (
    var `year`: kotlin.Int, 
    var `month`: kotlin.UInt, 
    var `day`: kotlin.UInt, 
    var `timezone`: kotlin.String, 
    var `unixSecs`: kotlin.Long
) {
    
    companion object
}
