package uniffi.navi

/**
 * Calls the native `save_fuel_config` (settings), lifting its Boolean result.
 */
fun `saveFuelConfig`(`dataDir`: kotlin.String, `config`: FfiFuelConfig): kotlin.Boolean {
            return FfiConverterBoolean.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_save_fuel_config(
        FfiConverterString.lower(`dataDir`),FfiConverterTypeFfiFuelConfig.lower(`config`),_status)
}
    )
    }
