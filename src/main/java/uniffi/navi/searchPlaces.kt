/*
 * Runs a text query against the place index database at indexDbPath and lifts the hits into a list
 * of PlaceHit values.
 */
package uniffi.navi

/**
 * Calls the native `search_places` (search), lifting its List<PlaceHit> result.
 */
fun `searchPlaces`(`indexDbPath`: kotlin.String, `query`: kotlin.String, `limit`: kotlin.UInt): List<PlaceHit> {
            // limit is sent as an unsigned 32-bit count, and the query string is passed on
            // unchanged.
            return FfiConverterSequenceTypePlaceHit.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_search_places(
        FfiConverterString.lower(`indexDbPath`),FfiConverterString.lower(`query`),FfiConverterUInt.lower(`limit`),_status)
}
    )
    }
