package uniffi.navi

/**
 * Calls the native `list_saved_routes` (settings), lifting its List<FfiSavedRoute> result.
 */
fun `listSavedRoutes`(`dataDir`: kotlin.String): List<FfiSavedRoute> {
            return FfiConverterSequenceTypeFfiSavedRoute.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_list_saved_routes(
        FfiConverterString.lower(`dataDir`),_status)
}
    )
    }
