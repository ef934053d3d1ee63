/*
 * Feeds one pbfKey and four JSON payloads for signs, cameras, children and bumps to the native
 * hazard ingest and lifts the FfiLiveHazardLoadStats it returns.
 */
package uniffi.navi

/**
 * Calls the native `live_hazards_ingest_from_json` (datex / live hazards), lifting its FfiLiveHazardLoadStats result.
 */
fun `liveHazardsIngestFromJson`(`pbfKey`: kotlin.String, `signsJson`: kotlin.String, `camerasJson`: kotlin.String, `childrenJson`: kotlin.String, `bumpsJson`: kotlin.String): FfiLiveHazardLoadStats {
            // The four JSON strings share one type, so only their order tells them apart.
            return FfiConverterTypeFfiLiveHazardLoadStats.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_live_hazards_ingest_from_json(
        FfiConverterString.lower(`pbfKey`),FfiConverterString.lower(`signsJson`),FfiConverterString.lower(`camerasJson`),FfiConverterString.lower(`childrenJson`),FfiConverterString.lower(`bumpsJson`),_status)
}
    )
    }
