package uniffi.navi

/**
 * Calls the native `save_truck_rest_settings` (settings), lifting its Boolean result.
 */
fun `saveTruckRestSettings`(`dataDir`: kotlin.String, `settings`: FfiTruckRestSettings): kotlin.Boolean {
            return FfiConverterBoolean.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_save_truck_rest_settings(
        FfiConverterString.lower(`dataDir`),FfiConverterTypeFfiTruckRestSettings.lower(`settings`),_status)
}
    )
    }
