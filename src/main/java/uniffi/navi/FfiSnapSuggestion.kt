package uniffi.navi

/**
 * Where a route start or end would snap onto the road network: the original and snapped points,
 * the distance between them, the feature hit, and a message for the user.
 */
data class FfiSnapSuggestion (
    var `found`: kotlin.Boolean, 
    var `isStart`: kotlin.Boolean, 
    var `originalLat`: kotlin.Double, 
    var `originalLon`: kotlin.Double, 
    var `snapLat`: kotlin.Double, 
    var `snapLon`: kotlin.Double, 
    var `distanceM`: kotlin.Double, 
    var `featureId`: kotlin.UInt, 
    var `segmentIdx`: kotlin.UInt, 
    var `mwmName`: kotlin.String?, 
    var `message`: kotlin.String, 
    var `errorMessage`: kotlin.String?
) {
    companion object
}
