package uniffi.navi

/**
 * Calls the native `set_accept_absurd_detour` (misc / helpers).
 */
fun `setAcceptAbsurdDetour`(`accept`: kotlin.Boolean)
        = 
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_set_accept_absurd_detour(
        FfiConverterBoolean.lower(`accept`),_status)
}
