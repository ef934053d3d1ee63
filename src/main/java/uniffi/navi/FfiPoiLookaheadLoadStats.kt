/*
 * Mutable record holding a record count with two double values, coneM and halfWidthDeg.
 */
package uniffi.navi

data class FfiPoiLookaheadLoadStats (
    var `records`: kotlin.UInt, 
    var `coneM`: kotlin.Double, 
    var `halfWidthDeg`: kotlin.Double
) {
    companion object
}
