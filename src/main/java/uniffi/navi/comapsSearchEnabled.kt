package uniffi.navi

/**
 * Calls the native `comaps_search_enabled` (search), lifting its Boolean result.
 */
fun `comapsSearchEnabled`(): kotlin.Boolean {
            return FfiConverterBoolean.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_comaps_search_enabled(
        _status)
}
    )
    }
