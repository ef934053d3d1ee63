package uniffi.navi

/**
 * Calls the native `comaps_session_set_turns_locale` (routing).
 */
fun `comapsSessionSetTurnsLocale`(`locale`: kotlin.String)
        = 
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_comaps_session_set_turns_locale(
        FfiConverterString.lower(`locale`),_status)
}
