package uniffi.navi

/**
 * Calls the native `load_road_signs_json` (datex / live hazards), lifting its String result.
 */
fun `loadRoadSignsJson`(`pbfPath`: kotlin.String): kotlin.String {
            return FfiConverterString.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_load_road_signs_json(
        FfiConverterString.lower(`pbfPath`),_status)
}
    )
    }
