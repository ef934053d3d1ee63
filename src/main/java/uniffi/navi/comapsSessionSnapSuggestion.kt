/*
 * Lowers the profile, route code, coordinates and radius in that order, runs the native snap call
 * with them and lifts its result into an FfiSnapSuggestion.
 */
package uniffi.navi

/**
 * Calls the native `comaps_session_snap_suggestion` (routing), lifting its FfiSnapSuggestion result.
 */
fun `comapsSessionSnapSuggestion`(`profile`: FfiComapsProfile, `code`: FfiComapsRouteCode, `lat`: kotlin.Double, `lon`: kotlin.Double, `radiusM`: kotlin.Double): FfiSnapSuggestion {
            // uniffiRustCall checks the call status before lift ever sees the value.
            return FfiConverterTypeFfiSnapSuggestion.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_comaps_session_snap_suggestion(
        FfiConverterTypeFfiComapsProfile.lower(`profile`),FfiConverterTypeFfiComapsRouteCode.lower(`code`),FfiConverterDouble.lower(`lat`),FfiConverterDouble.lower(`lon`),FfiConverterDouble.lower(`radiusM`),_status)
}
    )
    }
