/*
 * Captures catalog state: a required data source, the ready region ids, and a nullable generation,
 * serving origin and unreachable reason.
 */
package uniffi.navi

data class FfiPackCatalogSnapshot (
    var `dataSource`: kotlin.String, 
    /**
     * Region IDs considered ready.
     */
    var `readyRegionIds`: List<kotlin.String>, 
    var `catalogGeneration`: kotlin.String?, 
    var `servedFrom`: kotlin.String?, 
    var `unreachableReason`: kotlin.String?
) {
    companion object
}
