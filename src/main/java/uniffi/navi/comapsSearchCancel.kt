package uniffi.navi

/**
 * Calls the native `comaps_search_cancel` (search).
 */
fun `comapsSearchCancel`(`requestId`: kotlin.ULong)
        = 
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_comaps_search_cancel(
        FfiConverterULong.lower(`requestId`),_status)
}
