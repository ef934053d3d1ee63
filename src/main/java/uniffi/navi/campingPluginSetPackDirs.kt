package uniffi.navi

/**
 * Calls the native `camping_plugin_set_pack_dirs` (plugin: camping), lifting its String result.
 */
fun `campingPluginSetPackDirs`(`packDirsJson`: kotlin.String): kotlin.String {
            return FfiConverterString.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_camping_plugin_set_pack_dirs(
        FfiConverterString.lower(`packDirsJson`),_status)
}
    )
    }
