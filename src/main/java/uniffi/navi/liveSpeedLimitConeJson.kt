/*
 * Sends three paths, a position, an optional heading, the travel profile and an optional current
 * limit to the native speed-limit cone query and returns its reply as a String.
 */
package uniffi.navi

/**
 * Calls the native `live_speed_limit_cone_json` (routing), lifting its String result.
 */
fun `liveSpeedLimitConeJson`(`pbfPath`: kotlin.String, `cacheDir`: kotlin.String, `elevDir`: kotlin.String, `lat`: kotlin.Double, `lon`: kotlin.Double, `headingDeg`: kotlin.Double?, `profile`: TravelProfile, `currentLimitKmh`: kotlin.Double?): kotlin.String {
            // Heading and limit go through the optional converter, so null reaches native code as
            // absent rather than as zero.
            return FfiConverterString.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_live_speed_limit_cone_json(
        FfiConverterString.lower(`pbfPath`),FfiConverterString.lower(`cacheDir`),FfiConverterString.lower(`elevDir`),FfiConverterDouble.lower(`lat`),FfiConverterDouble.lower(`lon`),FfiConverterOptionalDouble.lower(`headingDeg`),FfiConverterTypeTravelProfile.lower(`profile`),FfiConverterOptionalDouble.lower(`currentLimitKmh`),_status)
}
    )
    }
