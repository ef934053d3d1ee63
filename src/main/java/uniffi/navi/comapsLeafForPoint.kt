package uniffi.navi

/**
 * Calls the native `comaps_leaf_for_point` (routing), lifting its String? result.
 */
fun `comapsLeafForPoint`(`lat`: kotlin.Double, `lon`: kotlin.Double): kotlin.String? {
            return FfiConverterOptionalString.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_comaps_leaf_for_point(
        FfiConverterDouble.lower(`lat`),FfiConverterDouble.lower(`lon`),_status)
}
    )
    }
