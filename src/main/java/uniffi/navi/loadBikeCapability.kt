package uniffi.navi

/**
 * Calls the native `load_bike_capability` (settings), lifting its String result.
 */
fun `loadBikeCapability`(`dataDir`: kotlin.String): kotlin.String {
            return FfiConverterString.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_load_bike_capability(
        FfiConverterString.lower(`dataDir`),_status)
}
    )
    }
