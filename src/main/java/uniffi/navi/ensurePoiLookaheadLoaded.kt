package uniffi.navi

/**
 * Calls the native `ensure_poi_lookahead_loaded` (poi look-ahead), lifting its FfiPoiLookaheadLoadStats result.
 */
fun `ensurePoiLookaheadLoaded`(`dataDir`: kotlin.String, `pbfPath`: kotlin.String): FfiPoiLookaheadLoadStats {
            return FfiConverterTypeFfiPoiLookaheadLoadStats.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_ensure_poi_lookahead_loaded(
        FfiConverterString.lower(`dataDir`),FfiConverterString.lower(`pbfPath`),_status)
}
    )
    }
