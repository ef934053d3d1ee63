package uniffi.navi

/**
 * Calls the native `cancel_in_flight_plan` (misc / helpers).
 */
fun `cancelInFlightPlan`()
        = 
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_cancel_in_flight_plan(
        _status)
}
