package uniffi.navi

/**
 * Calls the native `warm_country_polys` (misc / helpers), lifting its Long result.
 */
fun `warmCountryPolys`(): kotlin.Long {
            return FfiConverterLong.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_warm_country_polys(
        _status)
}
    )
    }
