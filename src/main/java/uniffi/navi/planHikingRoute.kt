/*
 * Sends a hiking route request to the native planner and lifts the same CorridorRouteResult type
 * that planCarRoute returns. Here the waypoints are one JSON string rather than a typed list.
 */
package uniffi.navi

/**
 * Calls the native `plan_hiking_route` (routing), lifting its CorridorRouteResult result.
 */
fun `planHikingRoute`(`pbfPath`: kotlin.String, `demDir`: kotlin.String, `cachePath`: kotlin.String, `wpsJson`: kotlin.String, `preferNasjonaleTurveger`: kotlin.Boolean, `preferPilgrimRoutes`: kotlin.Boolean, `mapDir`: kotlin.String, `avoidFerries`: kotlin.Boolean): CorridorRouteResult {
            // wpsJson is lowered as plain text and is never checked in Kotlin, so a malformed
            // waypoint list reaches native code as it is. The three boolean preferences are sent
            // as separate flags.
            return FfiConverterTypeCorridorRouteResult.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_plan_hiking_route(
        FfiConverterString.lower(`pbfPath`),FfiConverterString.lower(`demDir`),FfiConverterString.lower(`cachePath`),FfiConverterString.lower(`wpsJson`),FfiConverterBoolean.lower(`preferNasjonaleTurveger`),FfiConverterBoolean.lower(`preferPilgrimRoutes`),FfiConverterString.lower(`mapDir`),FfiConverterBoolean.lower(`avoidFerries`),_status)
}
    )
    }
