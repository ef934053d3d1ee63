/*
 * Asks the native search for places within radiusM of a point. The hits come back as one
 * serialized sequence, which is lifted into a list of PlaceHit values.
 */
package uniffi.navi

/**
 * Calls the native `nearby_places` (search), lifting its List<PlaceHit> result.
 */
fun `nearbyPlaces`(`indexDbPath`: kotlin.String, `lat`: kotlin.Double, `lon`: kotlin.Double, `radiusM`: kotlin.Double, `limit`: kotlin.UInt): List<PlaceHit> {
            // limit is lowered as an unsigned 32-bit value, so a negative count cannot be
            // expressed. lat, lon and radiusM are passed as doubles without change.
            return FfiConverterSequenceTypePlaceHit.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_nearby_places(
        FfiConverterString.lower(`indexDbPath`),FfiConverterDouble.lower(`lat`),FfiConverterDouble.lower(`lon`),FfiConverterDouble.lower(`radiusM`),FfiConverterUInt.lower(`limit`),_status)
}
    )
    }
