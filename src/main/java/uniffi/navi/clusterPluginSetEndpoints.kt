/*
 * Sends the jsonUdp and kuksa host and port pairs to native code and returns the lifted String
 * reply.
 */
package uniffi.navi

/**
 * Calls the native `cluster_plugin_set_endpoints` (plugin: cluster), lifting its String result.
 */
fun `clusterPluginSetEndpoints`(`jsonUdpHost`: kotlin.String, `jsonUdpPort`: kotlin.UInt, `kuksaHost`: kotlin.String, `kuksaPort`: kotlin.UInt): kotlin.String {
            // Ports are UInt with no range check here, so values above 65535 pass through
            // unchanged.
            return FfiConverterString.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_cluster_plugin_set_endpoints(
        FfiConverterString.lower(`jsonUdpHost`),FfiConverterUInt.lower(`jsonUdpPort`),FfiConverterString.lower(`kuksaHost`),FfiConverterUInt.lower(`kuksaPort`),_status)
}
    )
    }
