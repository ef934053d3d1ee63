package uniffi.navi

/**
 * Calls the native `cluster_plugin_get_endpoints` (plugin: cluster), lifting its ClusterEndpointsFfi result.
 */
fun `clusterPluginGetEndpoints`(): ClusterEndpointsFfi {
            return FfiConverterTypeClusterEndpointsFfi.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_cluster_plugin_get_endpoints(
        _status)
}
    )
    }
