package uniffi.navi

/**
 * Calls the native `live_hazard_cone_speed_camera_warning_json` (live hazards), lifting its String
 * result: the nearest ingested speed camera in the cone ahead, or `found: false` when none is or
 * the driver has not opted in.
 */
fun `liveHazardConeSpeedCameraWarningJson`(`lat`: kotlin.Double, `lon`: kotlin.Double, `headingDeg`: kotlin.Double?, `optedIn`: kotlin.Boolean): kotlin.String {
            return FfiConverterString.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_live_hazard_cone_speed_camera_warning_json(
        FfiConverterDouble.lower(`lat`),FfiConverterDouble.lower(`lon`),FfiConverterOptionalDouble.lower(`headingDeg`),FfiConverterBoolean.lower(`optedIn`),_status)
}
    )
    }
