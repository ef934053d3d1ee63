/*
 * Saves the POI radius settings for one travel profile under dataDir and returns the native
 * boolean result.
 */
package uniffi.navi

/**
 * Calls the native `save_profile_poi_radii` (settings), lifting its Boolean result.
 */
fun `saveProfilePoiRadii`(`dataDir`: kotlin.String, `profile`: TravelProfile, `settings`: FfiProfilePoiRadii): kotlin.Boolean {
            // The profile enum and the settings record each have their own converter, and both are
            // lowered before the call.
            return FfiConverterBoolean.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_save_profile_poi_radii(
        FfiConverterString.lower(`dataDir`),FfiConverterTypeTravelProfile.lower(`profile`),FfiConverterTypeFfiProfilePoiRadii.lower(`settings`),_status)
}
    )
    }
