package uniffi.navi

/**
 * Calls the native `pmtiles_list_jobs` (pmtiles), lifting its List<FfiPmtilesJob> result.
 */
fun `pmtilesListJobs`(`dataDir`: kotlin.String): List<FfiPmtilesJob> {
            return FfiConverterSequenceTypeFfiPmtilesJob.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_pmtiles_list_jobs(
        FfiConverterString.lower(`dataDir`),_status)
}
    )
    }
