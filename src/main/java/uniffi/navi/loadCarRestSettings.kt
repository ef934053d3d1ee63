package uniffi.navi

/**
 * Calls the native `load_car_rest_settings` (settings), lifting its FfiCarRestSettings result.
 */
fun `loadCarRestSettings`(`dataDir`: kotlin.String): FfiCarRestSettings {
            return FfiConverterTypeFfiCarRestSettings.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_load_car_rest_settings(
        FfiConverterString.lower(`dataDir`),_status)
}
    )
    }
