/*
 * Passes the query, category flag, limit and two hit lists to native code and returns the lifted
 * merged list.
 */
package uniffi.navi

/**
 * Calls the native `comaps_search_merge` (search), lifting its List<FfiSearchHit> result.
 */
fun `comapsSearchMerge`(`query`: kotlin.String, `categoryMode`: kotlin.Boolean, `comapsHits`: List<FfiSearchHit>, `naviHits`: List<FfiSearchHit>, `limit`: kotlin.UInt): List<FfiSearchHit> {
            // comapsHits goes before naviHits, so swapping the arguments would make native code
            // read each list as the other source.
            return FfiConverterSequenceTypeFfiSearchHit.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_comaps_search_merge(
        FfiConverterString.lower(`query`),FfiConverterBoolean.lower(`categoryMode`),FfiConverterSequenceTypeFfiSearchHit.lower(`comapsHits`),FfiConverterSequenceTypeFfiSearchHit.lower(`naviHits`),FfiConverterUInt.lower(`limit`),_status)
}
    )
    }
