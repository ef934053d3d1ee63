package uniffi.navi

/**
 * Calls the native `cat_plugin_install_guest` (plugin: cat), lifting its String result.
 */
fun `catPluginInstallGuest`(`name`: kotlin.String, `manifestJson`: kotlin.String, `wasmBytes`: kotlin.ByteArray): kotlin.String {
            return FfiConverterString.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_cat_plugin_install_guest(
        FfiConverterString.lower(`name`),FfiConverterString.lower(`manifestJson`),FfiConverterByteArray.lower(`wasmBytes`),_status)
}
    )
    }
