package uniffi.navi

/**
 * Calls the native `camping_plugin_set_enabled` (plugin: camping), lifting its String result.
 */
fun `campingPluginSetEnabled`(`enabled`: kotlin.Boolean): kotlin.String {
            return FfiConverterString.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_camping_plugin_set_enabled(
        FfiConverterBoolean.lower(`enabled`),_status)
}
    )
    }
