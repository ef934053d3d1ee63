package uniffi.navi

/**
 * One coordinate in degrees of a map-engine route polyline.
 */
data class FfiComapsLatLon (
    var `lat`: kotlin.Double, 
    var `lon`: kotlin.Double
) {
    companion object
}
