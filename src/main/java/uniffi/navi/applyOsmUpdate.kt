package uniffi.navi

/**
 * Calls the native `apply_osm_update` (misc / helpers), lifting its String result.
 */
fun `applyOsmUpdate`(`dataDir`: kotlin.String): kotlin.String {
            return FfiConverterString.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_apply_osm_update(
        FfiConverterString.lower(`dataDir`),_status)
}
    )
    }
