/*
 * Asks the native library about the road near a point for one travel profile and lifts the answer
 * into FfiRoadNearInfo.
 */
package uniffi.navi

/**
 * Calls the native `road_near_info` (routing), lifting its FfiRoadNearInfo result.
 */
fun `roadNearInfo`(`pbfPath`: kotlin.String, `cacheDir`: kotlin.String, `elevDir`: kotlin.String, `lat`: kotlin.Double, `lon`: kotlin.Double, `profile`: TravelProfile, `snapRadiusM`: kotlin.Double): FfiRoadNearInfo {
            // The three paths come first, then the coordinates. After those come the TravelProfile
            // enum, through its own converter, and snapRadiusM as a double, all in native
            // parameter order.
            return FfiConverterTypeFfiRoadNearInfo.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_road_near_info(
        FfiConverterString.lower(`pbfPath`),FfiConverterString.lower(`cacheDir`),FfiConverterString.lower(`elevDir`),FfiConverterDouble.lower(`lat`),FfiConverterDouble.lower(`lon`),FfiConverterTypeTravelProfile.lower(`profile`),FfiConverterDouble.lower(`snapRadiusM`),_status)
}
    )
    }
