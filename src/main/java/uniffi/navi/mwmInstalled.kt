package uniffi.navi

/**
 * Calls the native `mwm_installed` (mwm maps / packs / migration / storage), lifting its FfiMwmInstalled result.
 */
fun `mwmInstalled`(`dataDir`: kotlin.String): FfiMwmInstalled {
            return FfiConverterTypeFfiMwmInstalled.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_mwm_installed(
        FfiConverterString.lower(`dataDir`),_status)
}
    )
    }
