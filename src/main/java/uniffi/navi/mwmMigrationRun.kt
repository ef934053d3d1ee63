package uniffi.navi

/**
 * Calls the native `mwm_migration_run` (mwm maps / packs / migration / storage), lifting its String result.
 */
fun `mwmMigrationRun`(`dataDir`: kotlin.String, `naviOrigin`: kotlin.String): kotlin.String {
            return FfiConverterString.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_mwm_migration_run(
        FfiConverterString.lower(`dataDir`),FfiConverterString.lower(`naviOrigin`),_status)
}
    )
    }
