package uniffi.navi

/**
 * Calls the native `mwm_storage_summary` (mwm maps / packs / migration / storage), lifting its String result.
 */
fun `mwmStorageSummary`(`dataDir`: kotlin.String, `naviOrigin`: kotlin.String, `refresh`: kotlin.Boolean): kotlin.String {
            return FfiConverterString.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_mwm_storage_summary(
        FfiConverterString.lower(`dataDir`),FfiConverterString.lower(`naviOrigin`),FfiConverterBoolean.lower(`refresh`),_status)
}
    )
    }
