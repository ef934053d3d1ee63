package uniffi.navi

/**
 * Calls the native `set_mwm_production_planner_active` (misc / helpers).
 */
fun `setMwmProductionPlannerActive`(`active`: kotlin.Boolean)
        = 
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_set_mwm_production_planner_active(
        FfiConverterBoolean.lower(`active`),_status)
}
