package uniffi.navi

/**
 * Calls the native `place_index_checkpoint_truncate` (place index maintenance), lifting its String result.
 */
fun `placeIndexCheckpointTruncate`(`indexDbPath`: kotlin.String): kotlin.String {
            return FfiConverterString.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_place_index_checkpoint_truncate(
        FfiConverterString.lower(`indexDbPath`),_status)
}
    )
    }
