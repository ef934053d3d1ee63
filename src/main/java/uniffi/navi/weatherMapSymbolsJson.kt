/*
 * Converts the two paths, the bounding box, the zoom and the three switches into their FFI forms,
 * makes the native symbol query through uniffiRustCall, and lifts the returned buffer into a
 * String. A failed status throws before anything is lifted.
 */
package uniffi.navi

/**
 * Calls the native `weather_map_symbols_json` (weather), lifting its String result.
 */
fun `weatherMapSymbolsJson`(`dataDir`: kotlin.String, `indexDbPath`: kotlin.String, `minLat`: kotlin.Double, `minLon`: kotlin.Double, `maxLat`: kotlin.Double, `maxLon`: kotlin.Double, `zoom`: kotlin.Double, `weatherPluginEnabled`: kotlin.Boolean, `mapSymbolsEnabled`: kotlin.Boolean, `appActive`: kotlin.Boolean): kotlin.String {
            // Arguments are lowered in the order of the native signature, with the status slot
            // last; swapping two Doubles here would still compile.
            return FfiConverterString.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_weather_map_symbols_json(
        FfiConverterString.lower(`dataDir`),FfiConverterString.lower(`indexDbPath`),FfiConverterDouble.lower(`minLat`),FfiConverterDouble.lower(`minLon`),FfiConverterDouble.lower(`maxLat`),FfiConverterDouble.lower(`maxLon`),FfiConverterDouble.lower(`zoom`),FfiConverterBoolean.lower(`weatherPluginEnabled`),FfiConverterBoolean.lower(`mapSymbolsEnabled`),FfiConverterBoolean.lower(`appActive`),_status)
}
    )
    }
