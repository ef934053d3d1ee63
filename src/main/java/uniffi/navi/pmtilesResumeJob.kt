package uniffi.navi

/**
 * Calls the native `pmtiles_resume_job` (pmtiles).
 */
fun `pmtilesResumeJob`(`jobId`: kotlin.String)
        = 
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_pmtiles_resume_job(
        FfiConverterString.lower(`jobId`),_status)
}
