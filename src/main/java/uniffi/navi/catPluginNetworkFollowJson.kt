package uniffi.navi

/**
 * Calls the native `cat_plugin_network_follow_json` (plugin: cat), lifting its String result.
 */
fun `catPluginNetworkFollowJson`(`requestJson`: kotlin.String): kotlin.String {
            return FfiConverterString.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_cat_plugin_network_follow_json(
        FfiConverterString.lower(`requestJson`),_status)
}
    )
    }
