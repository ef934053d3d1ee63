package uniffi.navi

/**
 * Calls the native `cat_plugin_update_repeaters_from_server` (plugin: cat), lifting its String result.
 */
fun `catPluginUpdateRepeatersFromServer`(`baseUrl`: kotlin.String): kotlin.String {
            return FfiConverterString.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_cat_plugin_update_repeaters_from_server(
        FfiConverterString.lower(`baseUrl`),_status)
}
    )
    }
