package uniffi.navi

/**
 * Calls the native `comaps_search_set_viewport` (search).
 */
fun `comapsSearchSetViewport`(`minLat`: kotlin.Double, `minLon`: kotlin.Double, `maxLat`: kotlin.Double, `maxLon`: kotlin.Double)
        = 
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_comaps_search_set_viewport(
        FfiConverterDouble.lower(`minLat`),FfiConverterDouble.lower(`minLon`),FfiConverterDouble.lower(`maxLat`),FfiConverterDouble.lower(`maxLon`),_status)
}
