package uniffi.navi

/**
 * Calls the native `live_hazard_cone_road_sign_warning_json` (live hazards), lifting its String result:
 * the nearest ingested road sign in the cone ahead, or `found: false` when none is.
 */
fun `liveHazardConeRoadSignWarningJson`(`lat`: kotlin.Double, `lon`: kotlin.Double, `headingDeg`: kotlin.Double?): kotlin.String {
            return FfiConverterString.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_live_hazard_cone_road_sign_warning_json(
        FfiConverterDouble.lower(`lat`),FfiConverterDouble.lower(`lon`),FfiConverterOptionalDouble.lower(`headingDeg`),_status)
}
    )
    }
