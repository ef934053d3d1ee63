package uniffi.navi

/**
 * Calls the native `mwm_migration_set_status` (mwm maps / packs / migration / storage), lifting its Boolean result.
 */
fun `mwmMigrationSetStatus`(`dataDir`: kotlin.String, `status`: kotlin.String, `error`: kotlin.String): kotlin.Boolean {
            return FfiConverterBoolean.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_mwm_migration_set_status(
        FfiConverterString.lower(`dataDir`),FfiConverterString.lower(`status`),FfiConverterString.lower(`error`),_status)
}
    )
    }
