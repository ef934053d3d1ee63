package uniffi.navi

/**
 * Calls the native `load_prefer_official_networks` (settings), lifting its Boolean result.
 */
fun `loadPreferOfficialNetworks`(`dataDir`: kotlin.String): kotlin.Boolean {
            return FfiConverterBoolean.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_load_prefer_official_networks(
        FfiConverterString.lower(`dataDir`),_status)
}
    )
    }
