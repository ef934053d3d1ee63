package uniffi.navi

/**
 * Calls the native `load_network_hut_member` (settings), lifting its Boolean result.
 */
fun `loadNetworkHutMember`(`dataDir`: kotlin.String): kotlin.Boolean {
            return FfiConverterBoolean.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_load_network_hut_member(
        FfiConverterString.lower(`dataDir`),_status)
}
    )
    }
