package uniffi.navi

/**
 * Calls the native `download_progress_clear` (mwm maps / packs / migration / storage).
 */
fun `downloadProgressClear`()
        = 
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_download_progress_clear(
        _status)
}
