/*
 * Queries the native POI look-ahead for a position and returns its JSON answer as text, without
 * parsing it.
 */
package uniffi.navi

/**
 * Calls the native `poi_lookahead_query_json` (poi look-ahead), lifting its String result.
 */
fun `poiLookaheadQueryJson`(`lat`: kotlin.Double, `lon`: kotlin.Double, `headingDeg`: kotlin.Double?, `enabled`: kotlin.Boolean, `strictHoursUnknown`: kotlin.Boolean): kotlin.String {
            // headingDeg may be null and goes through the optional converter, so a missing heading
            // is sent as absent rather than as a number.
            return FfiConverterString.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_poi_lookahead_query_json(
        FfiConverterDouble.lower(`lat`),FfiConverterDouble.lower(`lon`),FfiConverterOptionalDouble.lower(`headingDeg`),FfiConverterBoolean.lower(`enabled`),FfiConverterBoolean.lower(`strictHoursUnknown`),_status)
}
    )
    }
