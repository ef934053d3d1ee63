package uniffi.navi

/**
 * Calls the native `save_car_rest_settings` (settings), lifting its Boolean result.
 */
fun `saveCarRestSettings`(`dataDir`: kotlin.String, `settings`: FfiCarRestSettings): kotlin.Boolean {
            return FfiConverterBoolean.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_save_car_rest_settings(
        FfiConverterString.lower(`dataDir`),FfiConverterTypeFfiCarRestSettings.lower(`settings`),_status)
}
    )
    }
