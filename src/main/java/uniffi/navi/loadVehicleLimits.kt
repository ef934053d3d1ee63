package uniffi.navi

/**
 * Calls the native `load_vehicle_limits` (settings), lifting its FfiVehicleLimits result.
 */
fun `loadVehicleLimits`(`dataDir`: kotlin.String): FfiVehicleLimits {
            return FfiConverterTypeFfiVehicleLimits.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_load_vehicle_limits(
        FfiConverterString.lower(`dataDir`),_status)
}
    )
    }
