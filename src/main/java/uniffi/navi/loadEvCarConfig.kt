package uniffi.navi

/**
 * Calls the native `load_ev_car_config` (settings), lifting its FfiEvCarConfig result.
 */
fun `loadEvCarConfig`(`dataDir`: kotlin.String): FfiEvCarConfig {
            return FfiConverterTypeFfiEvCarConfig.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_load_ev_car_config(
        FfiConverterString.lower(`dataDir`),_status)
}
    )
    }
