package uniffi.navi

/**
 * Calls the native `mwm_migration_pause` (mwm maps / packs / migration / storage).
 */
fun `mwmMigrationPause`()
        = 
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_mwm_migration_pause(
        _status)
}
