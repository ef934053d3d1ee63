package uniffi.navi

/**
 * Calls the native `indexed_maps_status` (misc / helpers), lifting its String result.
 */
fun `indexedMapsStatus`(`pbfPath`: kotlin.String, `dataDir`: kotlin.String): kotlin.String {
            return FfiConverterString.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_indexed_maps_status(
        FfiConverterString.lower(`pbfPath`),FfiConverterString.lower(`dataDir`),_status)
}
    )
    }
