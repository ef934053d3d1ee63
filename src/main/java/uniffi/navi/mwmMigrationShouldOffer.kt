package uniffi.navi

/**
 * Calls the native `mwm_migration_should_offer` (mwm maps / packs / migration / storage), lifting its Boolean result.
 */
fun `mwmMigrationShouldOffer`(`dataDir`: kotlin.String): kotlin.Boolean {
            return FfiConverterBoolean.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_mwm_migration_should_offer(
        FfiConverterString.lower(`dataDir`),_status)
}
    )
    }
