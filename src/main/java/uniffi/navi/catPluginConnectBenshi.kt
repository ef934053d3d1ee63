package uniffi.navi

/**
 * Calls the native `cat_plugin_connect_benshi` (plugin: cat), lifting its String result.
 */
fun `catPluginConnectBenshi`(`scratchChannel`: kotlin.UByte, `pipe`: BenshiBytePipe): kotlin.String {
            return FfiConverterString.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_cat_plugin_connect_benshi(
        FfiConverterUByte.lower(`scratchChannel`),FfiConverterTypeBenshiBytePipe.lower(`pipe`),_status)
}
    )
    }
