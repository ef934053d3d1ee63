package uniffi.navi

/**
 * Calls the native `cat_plugin_status_json` (plugin: cat), lifting its String result.
 */
fun `catPluginStatusJson`(): kotlin.String {
            return FfiConverterString.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_cat_plugin_status_json(
        _status)
}
    )
    }
