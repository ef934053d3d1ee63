/*
 * Requests a native route between two points for an FfiComapsProfile with a wetlandHook flag,
 * lifting an FfiComapsRoute.
 */
package uniffi.navi

/**
 * Calls the native `comaps_session_route` (routing), lifting its FfiComapsRoute result.
 */
fun `comapsSessionRoute`(`profile`: FfiComapsProfile, `fromLat`: kotlin.Double, `fromLon`: kotlin.Double, `toLat`: kotlin.Double, `toLon`: kotlin.Double, `wetlandHook`: kotlin.Boolean): FfiComapsRoute {
            // Coordinates go in the order from-lat, from-lon, to-lat, to-lon, so swapping lat and
            // lon still compiles but sends a different point.
            return FfiConverterTypeFfiComapsRoute.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_comaps_session_route(
        FfiConverterTypeFfiComapsProfile.lower(`profile`),FfiConverterDouble.lower(`fromLat`),FfiConverterDouble.lower(`fromLon`),FfiConverterDouble.lower(`toLat`),FfiConverterDouble.lower(`toLon`),FfiConverterBoolean.lower(`wetlandHook`),_status)
}
    )
    }
