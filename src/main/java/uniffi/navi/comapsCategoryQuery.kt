package uniffi.navi

/**
 * Calls the native `comaps_category_query` (search), lifting its String result.
 */
fun `comapsCategoryQuery`(`key`: kotlin.String, `locale`: kotlin.String): kotlin.String {
            return FfiConverterString.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_comaps_category_query(
        FfiConverterString.lower(`key`),FfiConverterString.lower(`locale`),_status)
}
    )
    }
