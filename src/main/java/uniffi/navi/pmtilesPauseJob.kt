package uniffi.navi

/**
 * Calls the native `pmtiles_pause_job` (pmtiles).
 */
fun `pmtilesPauseJob`(`jobId`: kotlin.String)
        = 
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_pmtiles_pause_job(
        FfiConverterString.lower(`jobId`),_status)
}
