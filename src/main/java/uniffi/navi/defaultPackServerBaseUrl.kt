package uniffi.navi

/**
 * Calls the native `default_pack_server_base_url` (misc / helpers), lifting its String result.
 */
fun `defaultPackServerBaseUrl`(): kotlin.String {
            return FfiConverterString.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_default_pack_server_base_url(
        _status)
}
    )
    }
