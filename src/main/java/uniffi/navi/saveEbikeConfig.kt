package uniffi.navi

/**
 * Calls the native `save_ebike_config` (settings), lifting its Boolean result.
 */
fun `saveEbikeConfig`(`dataDir`: kotlin.String, `config`: FfiEbikeConfig): kotlin.Boolean {
            return FfiConverterBoolean.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_save_ebike_config(
        FfiConverterString.lower(`dataDir`),FfiConverterTypeFfiEbikeConfig.lower(`config`),_status)
}
    )
    }
