/*
 * Bundles a status code, length and timing figures, a point list, ascent and descent, an optional
 * error message, a router mode, and four JSON strings.
 */
package uniffi.navi

/**
 * Result of one CoMaps route computation.
 */
data class FfiComapsRoute(
    var code: FfiComapsRouteCode,
    var lengthM: kotlin.Double,
    var timeS: kotlin.Double,
    var buildTimeS: kotlin.Double,
    var points: List<FfiComapsLatLon>,
    var errorMessage: kotlin.String?,
    var turnsJson: kotlin.String,
    var instructionsJson: kotlin.String,
    var ascentM: kotlin.Double,
    var descentM: kotlin.Double,
    var elevationJson: kotlin.String,
    var routerMode: kotlin.String,
    var speedLimitsJson: kotlin.String,
) {
    companion object
}
