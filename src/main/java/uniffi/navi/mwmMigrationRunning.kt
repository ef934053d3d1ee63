package uniffi.navi

/**
 * Calls the native `mwm_migration_running` (mwm maps / packs / migration / storage), lifting its Boolean result.
 */
fun `mwmMigrationRunning`(): kotlin.Boolean {
            return FfiConverterBoolean.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_mwm_migration_running(
        _status)
}
    )
    }
