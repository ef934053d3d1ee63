package uniffi.navi

/**
 * Calls the native `load_fuel_config` (settings), lifting its FfiFuelConfig result.
 */
fun `loadFuelConfig`(`dataDir`: kotlin.String): FfiFuelConfig {
            return FfiConverterTypeFfiFuelConfig.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_load_fuel_config(
        FfiConverterString.lower(`dataDir`),_status)
}
    )
    }
