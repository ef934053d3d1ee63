/*
 * Takes the same four arguments as campingPluginCampHereTonight and sends them to the native undo
 * call, lifting a CampingCallResult.
 */
package uniffi.navi

/**
 * Calls the native `camping_plugin_undo_camp_here_tonight` (plugin: camping), lifting its CampingCallResult result.
 */
fun `campingPluginUndoCampHereTonight`(`lat`: kotlin.Double, `lon`: kotlin.Double, `countryIso`: kotlin.String?, `subdivisionIso`: kotlin.String?): CampingCallResult {
            // Both region codes may be null and are lowered as optional strings after lat and lon.
            return FfiConverterTypeCampingCallResult.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_camping_plugin_undo_camp_here_tonight(
        FfiConverterDouble.lower(`lat`),FfiConverterDouble.lower(`lon`),FfiConverterOptionalString.lower(`countryIso`),FfiConverterOptionalString.lower(`subdivisionIso`),_status)
}
    )
    }
