/*
 * Queues a pmtiles job for one region on the native side and returns the job record that comes
 * back.
 */
package uniffi.navi

/**
 * Calls the native `pmtiles_queue_region` (pmtiles), lifting its FfiPmtilesJob result.
 */
fun `pmtilesQueueRegion`(`dataDir`: kotlin.String, `geofabrikPath`: kotlin.String, `baseUrl`: kotlin.String?): FfiPmtilesJob {
            // baseUrl is optional, so a null is lowered as absent and not as an empty string.
            return FfiConverterTypeFfiPmtilesJob.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_pmtiles_queue_region(
        FfiConverterString.lower(`dataDir`),FfiConverterString.lower(`geofabrikPath`),FfiConverterOptionalString.lower(`baseUrl`),_status)
}
    )
    }
