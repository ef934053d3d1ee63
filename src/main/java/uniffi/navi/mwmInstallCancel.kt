package uniffi.navi

/**
 * Calls the native `mwm_install_cancel` (mwm maps / packs / migration / storage).
 */
fun `mwmInstallCancel`()
        = 
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_mwm_install_cancel(
        _status)
}
