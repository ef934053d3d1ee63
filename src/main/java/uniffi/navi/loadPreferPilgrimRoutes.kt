package uniffi.navi

/**
 * Calls the native `load_prefer_pilgrim_routes` (settings), lifting its Boolean result.
 */
fun `loadPreferPilgrimRoutes`(`dataDir`: kotlin.String): kotlin.Boolean {
            return FfiConverterBoolean.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_load_prefer_pilgrim_routes(
        FfiConverterString.lower(`dataDir`),_status)
}
    )
    }
