package uniffi.navi

/**
 * Calls the native `load_use_unlocked_cabins` (settings), lifting its Boolean result.
 */
fun `loadUseUnlockedCabins`(`dataDir`: kotlin.String): kotlin.Boolean {
            return FfiConverterBoolean.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_load_use_unlocked_cabins(
        FfiConverterString.lower(`dataDir`),_status)
}
    )
    }
