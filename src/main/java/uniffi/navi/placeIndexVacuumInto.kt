package uniffi.navi

/**
 * Calls the native `place_index_vacuum_into` (place index maintenance), lifting its String result.
 */
fun `placeIndexVacuumInto`(`indexDbPath`: kotlin.String, `outPath`: kotlin.String): kotlin.String {
            return FfiConverterString.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_place_index_vacuum_into(
        FfiConverterString.lower(`indexDbPath`),FfiConverterString.lower(`outPath`),_status)
}
    )
    }
