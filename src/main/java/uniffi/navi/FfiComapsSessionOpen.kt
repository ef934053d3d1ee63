package uniffi.navi

/**
 * The outcome of opening the map-engine session: whether it opened, how long init and map
 * registration took, how many sidecars loaded, and why it failed when it did.
 */
data class FfiComapsSessionOpen (
    var `ok`: kotlin.Boolean, 
    var `initMs`: kotlin.Double, 
    var `registerMs`: kotlin.Double, 
    var `sidecarsLoaded`: kotlin.UInt, 
    var `errorMessage`: kotlin.String?
) {
    companion object
}
