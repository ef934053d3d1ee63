package uniffi.navi

/**
 * Calls the native `delete_saved_place` (settings), lifting its Boolean result.
 */
fun `deleteSavedPlace`(`dataDir`: kotlin.String, `id`: kotlin.String): kotlin.Boolean {
            return FfiConverterBoolean.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_delete_saved_place(
        FfiConverterString.lower(`dataDir`),FfiConverterString.lower(`id`),_status)
}
    )
    }
