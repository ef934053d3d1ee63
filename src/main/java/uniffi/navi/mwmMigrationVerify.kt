package uniffi.navi

/**
 * Calls the native `mwm_migration_verify` (mwm maps / packs / migration / storage), lifting its String result.
 */
fun `mwmMigrationVerify`(`dataDir`: kotlin.String): kotlin.String {
            return FfiConverterString.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_mwm_migration_verify(
        FfiConverterString.lower(`dataDir`),_status)
}
    )
    }
