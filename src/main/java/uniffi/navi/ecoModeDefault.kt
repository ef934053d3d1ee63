package uniffi.navi

/**
 * Calls the native `eco_mode_default` (misc / helpers), lifting its Boolean result.
 */
fun `ecoModeDefault`(`profile`: TravelProfile): kotlin.Boolean {
            return FfiConverterBoolean.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_eco_mode_default(
        FfiConverterTypeTravelProfile.lower(`profile`),_status)
}
    )
    }
