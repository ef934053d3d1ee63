package uniffi.navi

/**
 * Calls the native `save_vehicle_limits` (settings), lifting its Boolean result.
 */
fun `saveVehicleLimits`(`dataDir`: kotlin.String, `limits`: FfiVehicleLimits): kotlin.Boolean {
            return FfiConverterBoolean.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_save_vehicle_limits(
        FfiConverterString.lower(`dataDir`),FfiConverterTypeFfiVehicleLimits.lower(`limits`),_status)
}
    )
    }
