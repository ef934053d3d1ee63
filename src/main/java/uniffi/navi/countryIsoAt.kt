package uniffi.navi

/**
 * Calls the native `country_iso_at` (misc / helpers), lifting its String? result.
 */
fun `countryIsoAt`(`lat`: kotlin.Double, `lon`: kotlin.Double): kotlin.String? {
            return FfiConverterOptionalString.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_country_iso_at(
        FfiConverterDouble.lower(`lat`),FfiConverterDouble.lower(`lon`),_status)
}
    )
    }
