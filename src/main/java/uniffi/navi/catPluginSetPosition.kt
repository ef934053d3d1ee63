package uniffi.navi

/**
 * Calls the native `cat_plugin_set_position` (plugin: cat).
 */
fun `catPluginSetPosition`(`lat`: kotlin.Double, `lon`: kotlin.Double)
        = 
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_cat_plugin_set_position(
        FfiConverterDouble.lower(`lat`),FfiConverterDouble.lower(`lon`),_status)
}
