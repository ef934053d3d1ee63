package uniffi.navi

/**
 * Calls the native `cluster_plugin_install_guest` (plugin: cluster), lifting its String result.
 */
fun `clusterPluginInstallGuest`(`manifestJson`: kotlin.String, `wasmBytes`: kotlin.ByteArray): kotlin.String {
            return FfiConverterString.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_cluster_plugin_install_guest(
        FfiConverterString.lower(`manifestJson`),FfiConverterByteArray.lower(`wasmBytes`),_status)
}
    )
    }
