/*
 * Lowers the data directory, the coordinates and three flags, runs the native refresh through
 * uniffiRustCall and lifts the String it returns; an error status throws instead.
 */
package uniffi.navi

/**
 * Calls the native `weather_refresh_json` (weather), lifting its String result.
 */
fun `weatherRefreshJson`(`dataDir`: kotlin.String, `lat`: kotlin.Double, `lon`: kotlin.Double, `force`: kotlin.Boolean, `allowNetwork`: kotlin.Boolean, `includeLoopCameras`: kotlin.Boolean): kotlin.String {
            // The lowered arguments follow the native declaration's order, with the status slot
            // last.
            return FfiConverterString.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_weather_refresh_json(
        FfiConverterString.lower(`dataDir`),FfiConverterDouble.lower(`lat`),FfiConverterDouble.lower(`lon`),FfiConverterBoolean.lower(`force`),FfiConverterBoolean.lower(`allowNetwork`),FfiConverterBoolean.lower(`includeLoopCameras`),_status)
}
    )
    }
