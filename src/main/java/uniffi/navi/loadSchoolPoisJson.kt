package uniffi.navi

/**
 * Calls the native `load_school_pois_json` (datex / live hazards), lifting its String result.
 */
fun `loadSchoolPoisJson`(`pbfPath`: kotlin.String): kotlin.String {
            return FfiConverterString.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_load_school_pois_json(
        FfiConverterString.lower(`pbfPath`),_status)
}
    )
    }
