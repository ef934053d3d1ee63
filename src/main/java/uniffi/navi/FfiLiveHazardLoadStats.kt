/*
 * Holds unsigned counts of signs, children, cameras and bumps, a 64-bit compactJsonUtf8 figure and
 * a coneM double.
 */
package uniffi.navi

/**
 * Live hazard load statistics.
 */
data class FfiLiveHazardLoadStats (
    var `signs`: kotlin.UInt, 
    var `children`: kotlin.UInt, 
    var `cameras`: kotlin.UInt, 
    var `bumps`: kotlin.UInt, 
    var `compactJsonUtf8`: kotlin.ULong, 
    var `coneM`: kotlin.Double, 
) {
    companion object
}
