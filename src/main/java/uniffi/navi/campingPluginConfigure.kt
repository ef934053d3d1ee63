package uniffi.navi

/**
 * Calls the native `camping_plugin_configure` (plugin: camping).
 */
fun `campingPluginConfigure`(`filesDir`: kotlin.String, `dataDir`: kotlin.String, `timezone`: kotlin.String)
        = 
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_camping_plugin_configure(
        FfiConverterString.lower(`filesDir`),FfiConverterString.lower(`dataDir`),FfiConverterString.lower(`timezone`),_status)
}
