package uniffi.navi

/**
 * Calls the native `imu_plugin_tick` (plugin: imu), lifting its ImuTickResult result.
 */
fun `imuPluginTick`(): ImuTickResult {
            return FfiConverterTypeImuTickResult.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_imu_plugin_tick(
        _status)
}
    )
    }
