/*
 * Holds a latitude/longitude pair, an availability flag and an optional speed.
 */
package uniffi.navi

data class FfiGpsFix (
    var `lat`: kotlin.Double, 
    var `lon`: kotlin.Double, 
    var `available`: kotlin.Boolean, 
    var `speedKmh`: kotlin.Double?, 
) {
    companion object
}
