package uniffi.navi

/**
 * Calls the native `camping_plugin_capability_sources_json` (plugin: camping), lifting its String result.
 */
fun `campingPluginCapabilitySourcesJson`(): kotlin.String {
            return FfiConverterString.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_camping_plugin_capability_sources_json(
        _status)
}
    )
    }
