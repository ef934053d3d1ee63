package uniffi.navi

/**
 * Calls the native `foreground_plan_active` (misc / helpers), lifting its Boolean result.
 */
fun `foregroundPlanActive`(): kotlin.Boolean {
            return FfiConverterBoolean.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_foreground_plan_active(
        _status)
}
    )
    }
