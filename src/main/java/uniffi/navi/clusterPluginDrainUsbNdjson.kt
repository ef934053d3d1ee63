package uniffi.navi

/**
 * Calls the native `cluster_plugin_drain_usb_ndjson` (plugin: cluster), lifting its List<String> result.
 */
fun `clusterPluginDrainUsbNdjson`(): List<kotlin.String> {
            return FfiConverterSequenceString.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_cluster_plugin_drain_usb_ndjson(
        _status)
}
    )
    }
