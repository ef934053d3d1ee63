package uniffi.navi

/**
 * Calls the native `comaps_session_set_vehicle` (routing).
 */
fun `comapsSessionSetVehicle`(`limits`: FfiVehicleLimits)
        = 
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_comaps_session_set_vehicle(
        FfiConverterTypeFfiVehicleLimits.lower(`limits`),_status)
}
