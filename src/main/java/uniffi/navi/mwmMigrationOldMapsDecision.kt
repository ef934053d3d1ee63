package uniffi.navi

/**
 * Calls the native `mwm_migration_old_maps_decision` (mwm maps / packs / migration / storage), lifting its Boolean result.
 */
fun `mwmMigrationOldMapsDecision`(`dataDir`: kotlin.String, `decision`: kotlin.String, `bytesFreed`: kotlin.ULong): kotlin.Boolean {
            return FfiConverterBoolean.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_mwm_migration_old_maps_decision(
        FfiConverterString.lower(`dataDir`),FfiConverterString.lower(`decision`),FfiConverterULong.lower(`bytesFreed`),_status)
}
    )
    }
