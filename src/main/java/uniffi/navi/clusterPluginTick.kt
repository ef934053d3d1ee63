package uniffi.navi

/**
 * Calls the native `cluster_plugin_tick` (plugin: cluster), lifting its ClusterTickResult result.
 */
fun `clusterPluginTick`(): ClusterTickResult {
            return FfiConverterTypeClusterTickResult.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_cluster_plugin_tick(
        _status)
}
    )
    }
