package uniffi.navi

/**
 * Calls the native `elevation_at` (misc / helpers), lifting its Double? result.
 */
fun `elevationAt`(`elevDir`: kotlin.String, `lat`: kotlin.Double, `lon`: kotlin.Double): kotlin.Double? {
            return FfiConverterOptionalDouble.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_elevation_at(
        FfiConverterString.lower(`elevDir`),FfiConverterDouble.lower(`lat`),FfiConverterDouble.lower(`lon`),_status)
}
    )
    }
