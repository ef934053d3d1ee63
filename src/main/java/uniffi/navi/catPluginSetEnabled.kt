package uniffi.navi

/**
 * Calls the native `cat_plugin_set_enabled` (plugin: cat), lifting its String result.
 */
fun `catPluginSetEnabled`(`enabled`: kotlin.Boolean): kotlin.String {
            return FfiConverterString.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_cat_plugin_set_enabled(
        FfiConverterBoolean.lower(`enabled`),_status)
}
    )
    }
