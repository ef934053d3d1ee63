package uniffi.navi

/**
 * Calls the native `rename_saved_place` (settings), lifting its Boolean result.
 */
fun `renameSavedPlace`(`dataDir`: kotlin.String, `id`: kotlin.String, `name`: kotlin.String): kotlin.Boolean {
            return FfiConverterBoolean.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_rename_saved_place(
        FfiConverterString.lower(`dataDir`),FfiConverterString.lower(`id`),FfiConverterString.lower(`name`),_status)
}
    )
    }
