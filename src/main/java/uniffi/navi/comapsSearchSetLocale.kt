package uniffi.navi

/**
 * Calls the native `comaps_search_set_locale` (search).
 */
fun `comapsSearchSetLocale`(`locale`: kotlin.String)
        = 
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_comaps_search_set_locale(
        FfiConverterString.lower(`locale`),_status)
}
