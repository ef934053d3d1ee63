package uniffi.navi

/**
 * Calls the native `comaps_search_set_position` (search).
 */
fun `comapsSearchSetPosition`(`lat`: kotlin.Double, `lon`: kotlin.Double, `hasPosition`: kotlin.Boolean)
        = 
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_comaps_search_set_position(
        FfiConverterDouble.lower(`lat`),FfiConverterDouble.lower(`lon`),FfiConverterBoolean.lower(`hasPosition`),_status)
}
