package uniffi.navi

/**
 * Calls the native `weather_map_zoom_max` (weather), lifting its Double result.
 */
fun `weatherMapZoomMax`(): kotlin.Double {
            return FfiConverterDouble.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_weather_map_zoom_max(
        _status)
}
    )
    }
