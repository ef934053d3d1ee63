package uniffi.navi

/**
 * Calls the native `cluster_plugin_is_enabled` (plugin: cluster), lifting its Boolean result.
 */
fun `clusterPluginIsEnabled`(): kotlin.Boolean {
            return FfiConverterBoolean.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_cluster_plugin_is_enabled(
        _status)
}
    )
    }
