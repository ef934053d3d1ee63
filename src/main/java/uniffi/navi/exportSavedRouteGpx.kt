/*
 * Passes the data directory, route id and route polyline, each lowered as a string, to the native
 * GPX export and returns its String result.
 */
package uniffi.navi

/**
 * Calls the native `export_saved_route_gpx` (settings), lifting its String result.
 */
fun `exportSavedRouteGpx`(`dataDir`: kotlin.String, `routeId`: kotlin.String, `routePolyline`: kotlin.String): kotlin.String {
            return FfiConverterString.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_export_saved_route_gpx(
        FfiConverterString.lower(`dataDir`),FfiConverterString.lower(`routeId`),FfiConverterString.lower(`routePolyline`),_status)
}
    )
    }
