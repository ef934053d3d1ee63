package uniffi.navi

/**
 * Calls the native `mwm_migration_forget_kept` (mwm maps / packs / migration / storage), lifting its Boolean result.
 */
fun `mwmMigrationForgetKept`(`dataDir`: kotlin.String, `regionId`: kotlin.String): kotlin.Boolean {
            return FfiConverterBoolean.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_mwm_migration_forget_kept(
        FfiConverterString.lower(`dataDir`),FfiConverterString.lower(`regionId`),_status)
}
    )
    }
