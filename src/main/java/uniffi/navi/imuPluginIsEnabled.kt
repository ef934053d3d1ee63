package uniffi.navi

/**
 * Calls the native `imu_plugin_is_enabled` (plugin: imu), lifting its Boolean result.
 */
fun `imuPluginIsEnabled`(): kotlin.Boolean {
            return FfiConverterBoolean.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_imu_plugin_is_enabled(
        _status)
}
    )
    }
