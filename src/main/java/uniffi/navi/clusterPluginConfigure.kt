package uniffi.navi

/**
 * Calls the native `cluster_plugin_configure` (plugin: cluster), lifting its String result.
 */
fun `clusterPluginConfigure`(`filesDir`: kotlin.String): kotlin.String {
            return FfiConverterString.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_cluster_plugin_configure(
        FfiConverterString.lower(`filesDir`),_status)
}
    )
    }
