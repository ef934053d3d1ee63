package uniffi.navi

/**
 * Calls the native `osm_weekly_reminder_due` (misc / helpers), lifting its Boolean result.
 */
fun `osmWeeklyReminderDue`(`dataDir`: kotlin.String): kotlin.Boolean {
            return FfiConverterBoolean.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_osm_weekly_reminder_due(
        FfiConverterString.lower(`dataDir`),_status)
}
    )
    }
