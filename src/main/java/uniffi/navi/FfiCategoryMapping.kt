/*
 * Pairs a category name with an optional key, a coverage level and a note.
 */
package uniffi.navi

data class FfiCategoryMapping(
    var naviCategory: kotlin.String,
    var comapsKey: kotlin.String?,
    var coverage: FfiCategoryCoverage,
    var note: kotlin.String,
) {
    companion object
}
