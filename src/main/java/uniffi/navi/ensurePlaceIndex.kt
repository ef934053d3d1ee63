package uniffi.navi

/**
 * Calls the native `ensure_place_index` (place index maintenance), lifting its String result.
 */
fun `ensurePlaceIndex`(`pbfPath`: kotlin.String, `indexDbPath`: kotlin.String, `regionId`: kotlin.String?): kotlin.String {
            return FfiConverterString.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_ensure_place_index(
        FfiConverterString.lower(`pbfPath`),FfiConverterString.lower(`indexDbPath`),FfiConverterOptionalString.lower(`regionId`),_status)
}
    )
    }
