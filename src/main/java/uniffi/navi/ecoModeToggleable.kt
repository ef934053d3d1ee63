package uniffi.navi

/**
 * Calls the native `eco_mode_toggleable` (misc / helpers), lifting its Boolean result.
 */
fun `ecoModeToggleable`(`profile`: TravelProfile): kotlin.Boolean {
            return FfiConverterBoolean.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_eco_mode_toggleable(
        FfiConverterTypeTravelProfile.lower(`profile`),_status)
}
    )
    }
