package uniffi.navi

/**
 * Calls the native `mwm_list_regions` (mwm maps / packs / migration / storage), lifting its FfiMwmRegionList result.
 */
fun `mwmListRegions`(`naviOrigin`: kotlin.String, `dataDir`: kotlin.String): FfiMwmRegionList {
            return FfiConverterTypeFfiMwmRegionList.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_mwm_list_regions(
        FfiConverterString.lower(`naviOrigin`),FfiConverterString.lower(`dataDir`),_status)
}
    )
    }
