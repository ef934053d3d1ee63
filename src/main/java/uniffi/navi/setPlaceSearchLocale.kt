package uniffi.navi

/**
 * Calls the native `set_place_search_locale` (search).
 */
fun `setPlaceSearchLocale`(`locale`: kotlin.String)
        = 
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_set_place_search_locale(
        FfiConverterString.lower(`locale`),_status)
}
