package uniffi.navi

/**
 * Calls the native `camping_plugin_set_residency_country` (plugin: camping), lifting its String result.
 */
fun `campingPluginSetResidencyCountry`(`iso`: kotlin.String): kotlin.String {
            return FfiConverterString.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_camping_plugin_set_residency_country(
        FfiConverterString.lower(`iso`),_status)
}
    )
    }
