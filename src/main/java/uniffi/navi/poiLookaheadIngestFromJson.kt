package uniffi.navi

/**
 * Calls the native `poi_lookahead_ingest_from_json` (poi look-ahead), lifting its FfiPoiLookaheadLoadStats result.
 */
fun `poiLookaheadIngestFromJson`(`key`: kotlin.String, `poisJson`: kotlin.String): FfiPoiLookaheadLoadStats {
            return FfiConverterTypeFfiPoiLookaheadLoadStats.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_poi_lookahead_ingest_from_json(
        FfiConverterString.lower(`key`),FfiConverterString.lower(`poisJson`),_status)
}
    )
    }
