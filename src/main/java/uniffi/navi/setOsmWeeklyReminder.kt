package uniffi.navi

/**
 * Calls the native `set_osm_weekly_reminder` (settings), lifting its Boolean result.
 */
fun `setOsmWeeklyReminder`(`dataDir`: kotlin.String, `enabled`: kotlin.Boolean): kotlin.Boolean {
            return FfiConverterBoolean.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_set_osm_weekly_reminder(
        FfiConverterString.lower(`dataDir`),FfiConverterBoolean.lower(`enabled`),_status)
}
    )
    }
