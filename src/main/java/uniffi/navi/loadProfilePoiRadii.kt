package uniffi.navi

/**
 * Calls the native `load_profile_poi_radii` (settings), lifting its FfiProfilePoiRadii result.
 */
fun `loadProfilePoiRadii`(`dataDir`: kotlin.String, `profile`: TravelProfile): FfiProfilePoiRadii {
            return FfiConverterTypeFfiProfilePoiRadii.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_load_profile_poi_radii(
        FfiConverterString.lower(`dataDir`),FfiConverterTypeTravelProfile.lower(`profile`),_status)
}
    )
    }
