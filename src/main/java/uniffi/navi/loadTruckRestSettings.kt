package uniffi.navi

/**
 * Calls the native `load_truck_rest_settings` (settings), lifting its FfiTruckRestSettings result.
 */
fun `loadTruckRestSettings`(`dataDir`: kotlin.String): FfiTruckRestSettings {
            return FfiConverterTypeFfiTruckRestSettings.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_load_truck_rest_settings(
        FfiConverterString.lower(`dataDir`),_status)
}
    )
    }
