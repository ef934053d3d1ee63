/*
 * Passes waypoint JSON, an optional destination and an optional travel profile to native code and
 * returns its lifted String.
 */
package uniffi.navi

/**
 * Calls the native `camping_plugin_set_nav_context` (plugin: camping), lifting its String result.
 */
fun `campingPluginSetNavContext`(`waypointsJson`: kotlin.String, `destLat`: kotlin.Double?, `destLon`: kotlin.Double?, `profile`: TravelProfile?, `professionalDriver`: kotlin.Boolean): kotlin.String {
            // destLat, destLon and profile each go through an optional converter, so each may be
            // null on its own.
            return FfiConverterString.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_camping_plugin_set_nav_context(
        FfiConverterString.lower(`waypointsJson`),FfiConverterOptionalDouble.lower(`destLat`),FfiConverterOptionalDouble.lower(`destLon`),FfiConverterOptionalTypeTravelProfile.lower(`profile`),FfiConverterBoolean.lower(`professionalDriver`),_status)
}
    )
    }
