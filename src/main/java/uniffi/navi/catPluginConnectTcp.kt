package uniffi.navi

/**
 * Calls the native `cat_plugin_connect_tcp` (plugin: cat), lifting its String result.
 */
fun `catPluginConnectTcp`(`host`: kotlin.String, `port`: kotlin.UShort, `allowBeta`: kotlin.Boolean): kotlin.String {
            return FfiConverterString.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_cat_plugin_connect_tcp(
        FfiConverterString.lower(`host`),FfiConverterUShort.lower(`port`),FfiConverterBoolean.lower(`allowBeta`),_status)
}
    )
    }
