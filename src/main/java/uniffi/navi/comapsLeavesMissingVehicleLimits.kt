package uniffi.navi

/**
 * Calls the native `comaps_leaves_missing_vehicle_limits` (routing), lifting its List<String> result.
 */
fun `comapsLeavesMissingVehicleLimits`(`leafIds`: List<kotlin.String>): List<kotlin.String> {
            return FfiConverterSequenceString.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_comaps_leaves_missing_vehicle_limits(
        FfiConverterSequenceString.lower(`leafIds`),_status)
}
    )
    }
