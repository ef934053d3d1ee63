package uniffi.navi

/**
 * Calls the native `cat_plugin_configure` (plugin: cat).
 */
fun `catPluginConfigure`(`filesDir`: kotlin.String, `dataDir`: kotlin.String, `timezone`: kotlin.String)
        = 
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_cat_plugin_configure(
        FfiConverterString.lower(`filesDir`),FfiConverterString.lower(`dataDir`),FfiConverterString.lower(`timezone`),_status)
}
