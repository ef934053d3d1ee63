package uniffi.navi

/**
 * Calls the native `comaps_session_set_bike_wetland` (routing).
 */
fun `comapsSessionSetBikeWetland`(`enabled`: kotlin.Boolean)
        = 
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_comaps_session_set_bike_wetland(
        FfiConverterBoolean.lower(`enabled`),_status)
}
