package uniffi.navi

/**
 * Calls the native `load_ebike_config` (settings), lifting its FfiEbikeConfig result.
 */
fun `loadEbikeConfig`(`dataDir`: kotlin.String): FfiEbikeConfig {
            return FfiConverterTypeFfiEbikeConfig.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_load_ebike_config(
        FfiConverterString.lower(`dataDir`),_status)
}
    )
    }
