package uniffi.navi

/**
 * Calls the native `cat_plugin_set_time_scale` (plugin: cat), lifting its String result.
 */
fun `catPluginSetTimeScale`(`scale`: kotlin.Double): kotlin.String {
            return FfiConverterString.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_cat_plugin_set_time_scale(
        FfiConverterDouble.lower(`scale`),_status)
}
    )
    }
