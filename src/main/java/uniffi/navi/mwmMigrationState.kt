package uniffi.navi

/**
 * Calls the native `mwm_migration_state` (mwm maps / packs / migration / storage), lifting its String result.
 */
fun `mwmMigrationState`(`dataDir`: kotlin.String): kotlin.String {
            return FfiConverterString.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_mwm_migration_state(
        FfiConverterString.lower(`dataDir`),_status)
}
    )
    }
