package uniffi.navi

/**
 * Calls the native `mwm_install_leaves` (mwm maps / packs / migration / storage), lifting its FfiMwmInstallProgress result.
 */
fun `mwmInstallLeaves`(`dataDir`: kotlin.String, `naviOrigin`: kotlin.String, `leafIds`: List<kotlin.String>): FfiMwmInstallProgress {
            return FfiConverterTypeFfiMwmInstallProgress.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_mwm_install_leaves(
        FfiConverterString.lower(`dataDir`),FfiConverterString.lower(`naviOrigin`),FfiConverterSequenceString.lower(`leafIds`),_status)
}
    )
    }
