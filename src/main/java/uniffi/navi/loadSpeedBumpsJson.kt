package uniffi.navi

/**
 * Calls the native `load_speed_bumps_json` (datex / live hazards), lifting its String result.
 */
fun `loadSpeedBumpsJson`(`pbfPath`: kotlin.String): kotlin.String {
            return FfiConverterString.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_load_speed_bumps_json(
        FfiConverterString.lower(`pbfPath`),_status)
}
    )
    }
