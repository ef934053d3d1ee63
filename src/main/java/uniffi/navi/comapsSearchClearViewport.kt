package uniffi.navi

/**
 * Calls the native `comaps_search_clear_viewport` (search).
 */
fun `comapsSearchClearViewport`()
        = 
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_comaps_search_clear_viewport(
        _status)
}
