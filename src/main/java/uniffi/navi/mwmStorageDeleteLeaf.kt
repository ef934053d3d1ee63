package uniffi.navi

/**
 * Calls the native `mwm_storage_delete_leaf` (mwm maps / packs / migration / storage), lifting its String result.
 */
fun `mwmStorageDeleteLeaf`(`dataDir`: kotlin.String, `leafId`: kotlin.String): kotlin.String {
            return FfiConverterString.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_mwm_storage_delete_leaf(
        FfiConverterString.lower(`dataDir`),FfiConverterString.lower(`leafId`),_status)
}
    )
    }
