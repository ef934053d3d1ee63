package uniffi.navi

/**
 * Calls the native `save_prefer_official_networks` (settings), lifting its Boolean result.
 */
fun `savePreferOfficialNetworks`(`dataDir`: kotlin.String, `prefer`: kotlin.Boolean): kotlin.Boolean {
            return FfiConverterBoolean.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_save_prefer_official_networks(
        FfiConverterString.lower(`dataDir`),FfiConverterBoolean.lower(`prefer`),_status)
}
    )
    }
