/*
 * Runs the same query as searchPlaces but also passes a bias point and a visibleRegion string to
 * the native search. The PlaceHit results are lifted the same way.
 */
package uniffi.navi

/**
 * Calls the native `search_places_biased` (search), lifting its List<PlaceHit> result.
 */
fun `searchPlacesBiased`(`indexDbPath`: kotlin.String, `query`: kotlin.String, `limit`: kotlin.UInt, `biasLat`: kotlin.Double, `biasLon`: kotlin.Double, `visibleRegion`: kotlin.String): List<PlaceHit> {
            // The three extra arguments come after limit in the lowered order, with biasLat before
            // biasLon and visibleRegion last.
            return FfiConverterSequenceTypePlaceHit.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_search_places_biased(
        FfiConverterString.lower(`indexDbPath`),FfiConverterString.lower(`query`),FfiConverterUInt.lower(`limit`),FfiConverterDouble.lower(`biasLat`),FfiConverterDouble.lower(`biasLon`),FfiConverterString.lower(`visibleRegion`),_status)
}
    )
    }
