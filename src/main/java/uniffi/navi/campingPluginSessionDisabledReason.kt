package uniffi.navi

/**
 * Calls the native `camping_plugin_session_disabled_reason` (plugin: camping), lifting its String result.
 */
fun `campingPluginSessionDisabledReason`(): kotlin.String {
            return FfiConverterString.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_camping_plugin_session_disabled_reason(
        _status)
}
    )
    }
