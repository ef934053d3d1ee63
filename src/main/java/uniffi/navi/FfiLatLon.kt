package uniffi.navi

/**
 * One coordinate in degrees, such as a via point handed to the car planner.
 */
data class FfiLatLon (
    var `lat`: kotlin.Double, 
    var `lon`: kotlin.Double
) {
    companion object
}
