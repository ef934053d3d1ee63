package uniffi.navi

/**
 * Calls the native `mwm_migration_remind_later` (mwm maps / packs / migration / storage), lifting its ULong result.
 */
fun `mwmMigrationRemindLater`(`dataDir`: kotlin.String): kotlin.ULong {
            return FfiConverterULong.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_mwm_migration_remind_later(
        FfiConverterString.lower(`dataDir`),_status)
}
    )
    }
