package uniffi.navi

/**
 * Calls the native `cluster_plugin_set_enabled` (plugin: cluster), lifting its String result.
 */
fun `clusterPluginSetEnabled`(`enabled`: kotlin.Boolean): kotlin.String {
            return FfiConverterString.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_cluster_plugin_set_enabled(
        FfiConverterBoolean.lower(`enabled`),_status)
}
    )
    }
