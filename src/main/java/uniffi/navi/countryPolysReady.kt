package uniffi.navi

/**
 * Calls the native `country_polys_ready` (misc / helpers), lifting its Boolean result.
 */
fun `countryPolysReady`(): kotlin.Boolean {
            return FfiConverterBoolean.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_country_polys_ready(
        _status)
}
    )
    }
