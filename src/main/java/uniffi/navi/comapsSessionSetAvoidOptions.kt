package uniffi.navi

/**
 * Calls the native `comaps_session_set_avoid_options` (routing).
 */
fun `comapsSessionSetAvoidOptions`(`avoidToll`: kotlin.Boolean, `avoidMotorway`: kotlin.Boolean, `avoidFerry`: kotlin.Boolean, `avoidDirty`: kotlin.Boolean)
        = 
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_comaps_session_set_avoid_options(
        FfiConverterBoolean.lower(`avoidToll`),FfiConverterBoolean.lower(`avoidMotorway`),FfiConverterBoolean.lower(`avoidFerry`),FfiConverterBoolean.lower(`avoidDirty`),_status)
}
