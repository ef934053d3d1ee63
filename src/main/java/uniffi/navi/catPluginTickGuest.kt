package uniffi.navi

/**
 * Calls the native `cat_plugin_tick_guest` (plugin: cat), lifting its String result.
 */
fun `catPluginTickGuest`(): kotlin.String {
            return FfiConverterString.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_cat_plugin_tick_guest(
        _status)
}
    )
    }
