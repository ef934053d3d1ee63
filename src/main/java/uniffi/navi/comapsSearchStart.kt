/*
 * Sends the query, category flag, result cap and listener to native code and lifts the ULong it
 * returns.
 */
package uniffi.navi

/**
 * Calls the native `comaps_search_start` (search), lifting its ULong result.
 */
fun `comapsSearchStart`(`query`: kotlin.String, `isCategory`: kotlin.Boolean, `maxResults`: kotlin.UInt, `listener`: FfiSearchListener): kotlin.ULong {
            // maxResults is a UInt passed as given, and no cap is applied on the Kotlin side.
            return FfiConverterULong.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_comaps_search_start(
        FfiConverterString.lower(`query`),FfiConverterBoolean.lower(`isCategory`),FfiConverterUInt.lower(`maxResults`),FfiConverterTypeFfiSearchListener.lower(`listener`),_status)
}
    )
    }
