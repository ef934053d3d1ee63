package uniffi.navi

/**
 * Calls the native `download_progress_snapshot` (mwm maps / packs / migration / storage), lifting its FfiDownloadProgress result.
 */
fun `downloadProgressSnapshot`(): FfiDownloadProgress {
            return FfiConverterTypeFfiDownloadProgress.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_download_progress_snapshot(
        _status)
}
    )
    }
