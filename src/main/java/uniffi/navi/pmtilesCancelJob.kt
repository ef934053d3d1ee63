package uniffi.navi

/**
 * Calls the native `pmtiles_cancel_job` (pmtiles).
 */
fun `pmtilesCancelJob`(`jobId`: kotlin.String)
        = 
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_pmtiles_cancel_job(
        FfiConverterString.lower(`jobId`),_status)
}
