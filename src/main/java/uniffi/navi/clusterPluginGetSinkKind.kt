package uniffi.navi

/**
 * Calls the native `cluster_plugin_get_sink_kind` (plugin: cluster), lifting its ClusterSinkKindFfi result.
 */
fun `clusterPluginGetSinkKind`(): ClusterSinkKindFfi {
            return FfiConverterTypeClusterSinkKindFfi.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_cluster_plugin_get_sink_kind(
        _status)
}
    )
    }
