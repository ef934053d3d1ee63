/*
 * Mutable record pairing an error string with rows of text cells that may be null.
 */
package uniffi.navi

data class FfiPlaceIndexRows (
    var `error`: kotlin.String, 
    var `rows`: List<List<kotlin.String?>>
) {
    companion object
}
