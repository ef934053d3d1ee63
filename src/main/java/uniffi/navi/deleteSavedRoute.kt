package uniffi.navi

/**
 * Calls the native `delete_saved_route` (settings), lifting its Boolean result.
 */
fun `deleteSavedRoute`(`dataDir`: kotlin.String, `id`: kotlin.String): kotlin.Boolean {
            return FfiConverterBoolean.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_delete_saved_route(
        FfiConverterString.lower(`dataDir`),FfiConverterString.lower(`id`),_status)
}
    )
    }
