package uniffi.navi

/**
 * Calls the native `check_osm_updates` (misc / helpers), lifting its String result.
 */
fun `checkOsmUpdates`(`dataDir`: kotlin.String): kotlin.String {
            return FfiConverterString.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_check_osm_updates(
        FfiConverterString.lower(`dataDir`),_status)
}
    )
    }
