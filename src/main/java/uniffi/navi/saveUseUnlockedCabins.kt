package uniffi.navi

/**
 * Calls the native `save_use_unlocked_cabins` (settings), lifting its Boolean result.
 */
fun `saveUseUnlockedCabins`(`dataDir`: kotlin.String, `use`: kotlin.Boolean): kotlin.Boolean {
            return FfiConverterBoolean.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_save_use_unlocked_cabins(
        FfiConverterString.lower(`dataDir`),FfiConverterBoolean.lower(`use`),_status)
}
    )
    }
