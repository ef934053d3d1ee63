package uniffi.navi

/**
 * Calls the native `place_index_has_entries` (place index maintenance), lifting its Boolean result.
 */
fun `placeIndexHasEntries`(`indexDbPath`: kotlin.String): kotlin.Boolean {
            return FfiConverterBoolean.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_place_index_has_entries(
        FfiConverterString.lower(`indexDbPath`),_status)
}
    )
    }
