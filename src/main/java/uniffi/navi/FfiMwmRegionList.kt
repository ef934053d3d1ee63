/*
 * Bundles regions with an ok flag, a nullable error text and a non-null version string.
 */
package uniffi.navi

data class FfiMwmRegionList (
    var `ok`: kotlin.Boolean, 
    var `error`: kotlin.String?, 
    var `version`: kotlin.String, 
    var `regions`: List<FfiMwmRegion>
) {
    companion object
}
