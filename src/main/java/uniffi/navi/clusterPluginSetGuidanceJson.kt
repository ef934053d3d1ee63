package uniffi.navi

/**
 * Calls the native `cluster_plugin_set_guidance_json` (plugin: cluster), lifting its String result.
 */
fun `clusterPluginSetGuidanceJson`(`guidanceJson`: kotlin.String): kotlin.String {
            return FfiConverterString.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_cluster_plugin_set_guidance_json(
        FfiConverterString.lower(`guidanceJson`),_status)
}
    )
    }
