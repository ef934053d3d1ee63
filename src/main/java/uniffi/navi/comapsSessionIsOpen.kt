package uniffi.navi

/**
 * Calls the native `comaps_session_is_open` (routing), lifting its Boolean result.
 */
fun `comapsSessionIsOpen`(): kotlin.Boolean {
            return FfiConverterBoolean.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_comaps_session_is_open(
        _status)
}
    )
    }
