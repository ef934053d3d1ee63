package uniffi.navi

/**
 * Calls the native `mwm_storage_delete_old_releases` (mwm maps / packs / migration / storage), lifting its String result.
 */
fun `mwmStorageDeleteOldReleases`(`dataDir`: kotlin.String): kotlin.String {
            return FfiConverterString.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_mwm_storage_delete_old_releases(
        FfiConverterString.lower(`dataDir`),_status)
}
    )
    }
