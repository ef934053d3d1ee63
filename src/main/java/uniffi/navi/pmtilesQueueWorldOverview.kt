package uniffi.navi

/**
 * Calls the native `pmtiles_queue_world_overview` (pmtiles), lifting its FfiPmtilesJob result.
 */
fun `pmtilesQueueWorldOverview`(`dataDir`: kotlin.String, `baseUrl`: kotlin.String?): FfiPmtilesJob {
            return FfiConverterTypeFfiPmtilesJob.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_pmtiles_queue_world_overview(
        FfiConverterString.lower(`dataDir`),FfiConverterOptionalString.lower(`baseUrl`),_status)
}
    )
    }
