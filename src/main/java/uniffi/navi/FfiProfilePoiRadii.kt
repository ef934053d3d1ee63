/*
 * Mutable record grouping four double values (search, cabin, network hut and hut preference radii)
 * with a requireRoadLink flag.
 */
package uniffi.navi

data class FfiProfilePoiRadii (
    var `searchRadiusM`: kotlin.Double, 
    var `cabinRadiusM`: kotlin.Double, 
    var `networkHutRadiusM`: kotlin.Double, 
    var `networkHutPreferenceRadiusM`: kotlin.Double, 
    var `requireRoadLink`: kotlin.Boolean
) {
    companion object
}
