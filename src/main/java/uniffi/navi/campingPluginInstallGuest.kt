package uniffi.navi

/**
 * Calls the native `camping_plugin_install_guest` (plugin: camping), lifting its String result.
 */
fun `campingPluginInstallGuest`(`name`: kotlin.String, `manifestJson`: kotlin.String, `wasmBytes`: kotlin.ByteArray): kotlin.String {
            return FfiConverterString.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_camping_plugin_install_guest(
        FfiConverterString.lower(`name`),FfiConverterString.lower(`manifestJson`),FfiConverterByteArray.lower(`wasmBytes`),_status)
}
    )
    }
