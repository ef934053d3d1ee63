package uniffi.navi

/**
 * Calls the native `pmtiles_queue_dem_region` (pmtiles), lifting its FfiPmtilesJob result.
 */
fun `pmtilesQueueDemRegion`(`dataDir`: kotlin.String, `geofabrikPath`: kotlin.String): FfiPmtilesJob {
            return FfiConverterTypeFfiPmtilesJob.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_pmtiles_queue_dem_region(
        FfiConverterString.lower(`dataDir`),FfiConverterString.lower(`geofabrikPath`),_status)
}
    )
    }
