package uniffi.navi

/**
 * Calls the native `route_to_gpx` (misc / helpers), lifting its String result.
 */
fun `routeToGpx`(`name`: kotlin.String, `timeIso`: kotlin.String, `rteJson`: kotlin.String, `routePolyline`: kotlin.String): kotlin.String {
            return FfiConverterString.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_route_to_gpx(
        FfiConverterString.lower(`name`),FfiConverterString.lower(`timeIso`),FfiConverterString.lower(`rteJson`),FfiConverterString.lower(`routePolyline`),_status)
}
    )
    }
