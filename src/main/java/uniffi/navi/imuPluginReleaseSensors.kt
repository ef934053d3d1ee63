package uniffi.navi

/**
 * Calls the native `imu_plugin_release_sensors` (plugin: imu).
 */
fun `imuPluginReleaseSensors`()
        = 
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_imu_plugin_release_sensors(
        _status)
}
