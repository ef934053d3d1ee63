package uniffi.navi

/**
 * Calls the native `imu_plugin_set_enabled` (plugin: imu), lifting its String result.
 */
fun `imuPluginSetEnabled`(`enabled`: kotlin.Boolean): kotlin.String {
            return FfiConverterString.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_imu_plugin_set_enabled(
        FfiConverterBoolean.lower(`enabled`),_status)
}
    )
    }
