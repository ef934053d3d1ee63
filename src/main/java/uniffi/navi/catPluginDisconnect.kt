package uniffi.navi

/**
 * Calls the native `cat_plugin_disconnect` (plugin: cat), lifting its String result.
 */
fun `catPluginDisconnect`(): kotlin.String {
            return FfiConverterString.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_cat_plugin_disconnect(
        _status)
}
    )
    }
