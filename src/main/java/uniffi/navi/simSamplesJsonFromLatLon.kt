package uniffi.navi

/**
 * Calls the native `sim_samples_json_from_lat_lon` (misc / helpers), lifting its String result.
 */
fun `simSamplesJsonFromLatLon`(`coordsJson`: kotlin.String, `speedKmh`: kotlin.Double): kotlin.String {
            return FfiConverterString.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_sim_samples_json_from_lat_lon(
        FfiConverterString.lower(`coordsJson`),FfiConverterDouble.lower(`speedKmh`),_status)
}
    )
    }
