/*
 * Sends the data directory, a single packDirs string and a position to the native look-ahead
 * loader and lifts the statistics it reports.
 */
package uniffi.navi

/**
 * Calls the native `ensure_poi_lookahead_covering` (poi look-ahead), lifting its FfiPoiLookaheadLoadStats result.
 */
fun `ensurePoiLookaheadCovering`(`dataDir`: kotlin.String, `packDirs`: kotlin.String, `lat`: kotlin.Double, `lon`: kotlin.Double): FfiPoiLookaheadLoadStats {
            // Coordinates cross as raw Doubles with no range check on this side.
            return FfiConverterTypeFfiPoiLookaheadLoadStats.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_ensure_poi_lookahead_covering(
        FfiConverterString.lower(`dataDir`),FfiConverterString.lower(`packDirs`),FfiConverterDouble.lower(`lat`),FfiConverterDouble.lower(`lon`),_status)
}
    )
    }
