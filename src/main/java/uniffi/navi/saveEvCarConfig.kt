package uniffi.navi

/**
 * Calls the native `save_ev_car_config` (settings), lifting its Boolean result.
 */
fun `saveEvCarConfig`(`dataDir`: kotlin.String, `config`: FfiEvCarConfig): kotlin.Boolean {
            return FfiConverterBoolean.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_save_ev_car_config(
        FfiConverterString.lower(`dataDir`),FfiConverterTypeFfiEvCarConfig.lower(`config`),_status)
}
    )
    }
