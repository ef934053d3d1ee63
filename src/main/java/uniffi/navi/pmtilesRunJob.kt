package uniffi.navi

/**
 * Calls the native `pmtiles_run_job` (pmtiles), lifting its FfiPmtilesJob result.
 */
fun `pmtilesRunJob`(`dataDir`: kotlin.String, `jobId`: kotlin.String): FfiPmtilesJob {
            return FfiConverterTypeFfiPmtilesJob.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_pmtiles_run_job(
        FfiConverterString.lower(`dataDir`),FfiConverterString.lower(`jobId`),_status)
}
    )
    }
