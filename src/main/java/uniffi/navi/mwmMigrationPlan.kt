/*
 * Sends a migration planning request to the native library and returns its reply as a string. The
 * three arguments named as JSON are passed on as plain strings, and nothing in Kotlin parses or
 * checks them.
 */
package uniffi.navi

/**
 * Calls the native `mwm_migration_plan` (mwm maps / packs / migration / storage), lifting its String result.
 */
fun `mwmMigrationPlan`(`dataDir`: kotlin.String, `naviOrigin`: kotlin.String, `detectedJson`: kotlin.String, `selectedJson`: kotlin.String, `excludedJson`: kotlin.String, `freeBytes`: kotlin.ULong, `forceRefresh`: kotlin.Boolean): kotlin.String {
            // The arguments are lowered in declaration order. freeBytes is sent as an unsigned
            // 64-bit value and forceRefresh as a boolean. uniffiRustCall handles any native
            // failure reported through _status before lift runs.
            return FfiConverterString.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_mwm_migration_plan(
        FfiConverterString.lower(`dataDir`),FfiConverterString.lower(`naviOrigin`),FfiConverterString.lower(`detectedJson`),FfiConverterString.lower(`selectedJson`),FfiConverterString.lower(`excludedJson`),FfiConverterULong.lower(`freeBytes`),FfiConverterBoolean.lower(`forceRefresh`),_status)
}
    )
    }
