package uniffi.navi

/**
 * Calls the native `camping_plugin_suggest_along_route` (plugin: camping), lifting its CampingCallResult result.
 */
fun `campingPluginSuggestAlongRoute`(`maxSuggestions`: kotlin.UInt): CampingCallResult {
            return FfiConverterTypeCampingCallResult.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_camping_plugin_suggest_along_route(
        FfiConverterUInt.lower(`maxSuggestions`),_status)
}
    )
    }
