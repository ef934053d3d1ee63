package uniffi.navi

/**
 * Calls the native `mwm_migration_set_wifi_only` (mwm maps / packs / migration / storage), lifting its Boolean result.
 */
fun `mwmMigrationSetWifiOnly`(`dataDir`: kotlin.String, `wifiOnly`: kotlin.Boolean): kotlin.Boolean {
            return FfiConverterBoolean.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_mwm_migration_set_wifi_only(
        FfiConverterString.lower(`dataDir`),FfiConverterBoolean.lower(`wifiOnly`),_status)
}
    )
    }
