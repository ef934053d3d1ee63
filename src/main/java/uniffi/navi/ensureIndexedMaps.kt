/*
 * Hands the PBF path, data and elevation directories, region id and a progress flag to the native
 * indexer and lifts its String reply.
 */
package uniffi.navi

/**
 * Calls the native `ensure_indexed_maps` (indexed maps), lifting its String result.
 */
fun `ensureIndexedMaps`(`pbfPath`: kotlin.String, `dataDir`: kotlin.String, `elevDir`: kotlin.String, `regionId`: kotlin.String, `progressOnConvertChannel`: kotlin.Boolean): kotlin.String {
            // All five arguments are lowered in declared order.
            return FfiConverterString.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_ensure_indexed_maps(
        FfiConverterString.lower(`pbfPath`),FfiConverterString.lower(`dataDir`),FfiConverterString.lower(`elevDir`),FfiConverterString.lower(`regionId`),FfiConverterBoolean.lower(`progressOnConvertChannel`),_status)
}
    )
    }
