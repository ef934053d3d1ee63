package uniffi.navi

/**
 * Calls the native `cluster_plugin_set_sink_kind` (plugin: cluster), lifting its String result.
 */
fun `clusterPluginSetSinkKind`(`kind`: ClusterSinkKindFfi): kotlin.String {
            return FfiConverterString.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_cluster_plugin_set_sink_kind(
        FfiConverterTypeClusterSinkKindFfi.lower(`kind`),_status)
}
    )
    }
