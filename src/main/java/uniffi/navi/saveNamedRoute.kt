/*
 * Stores a named route through the native library, with its start, end, via points and summary,
 * and returns the saved record as an FfiSavedRoute.
 */
package uniffi.navi

/**
 * Calls the native `save_named_route` (settings), lifting its FfiSavedRoute result.
 */
fun `saveNamedRoute`(`dataDir`: kotlin.String, `startLat`: kotlin.Double, `startLon`: kotlin.Double, `startName`: kotlin.String, `endLat`: kotlin.Double, `endLon`: kotlin.Double, `endName`: kotlin.String, `viaJson`: kotlin.String, `profile`: kotlin.String, `summaryJson`: kotlin.String): FfiSavedRoute {
            // viaJson and summaryJson are opaque strings here. profile is a plain string rather
            // than the TravelProfile enum that the route planners take. Kotlin checks none of
            // these values before they reach native code.
            return FfiConverterTypeFfiSavedRoute.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_save_named_route(
        FfiConverterString.lower(`dataDir`),FfiConverterDouble.lower(`startLat`),FfiConverterDouble.lower(`startLon`),FfiConverterString.lower(`startName`),FfiConverterDouble.lower(`endLat`),FfiConverterDouble.lower(`endLon`),FfiConverterString.lower(`endName`),FfiConverterString.lower(`viaJson`),FfiConverterString.lower(`profile`),FfiConverterString.lower(`summaryJson`),_status)
}
    )
    }
