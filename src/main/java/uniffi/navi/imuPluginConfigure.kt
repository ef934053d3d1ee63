package uniffi.navi

/**
 * Calls the native `imu_plugin_configure` (plugin: imu), lifting its String result.
 */
fun `imuPluginConfigure`(`filesDir`: kotlin.String, `platform`: SensorPlatform): kotlin.String {
            return FfiConverterString.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_imu_plugin_configure(
        FfiConverterString.lower(`filesDir`),FfiConverterTypeSensorPlatform.lower(`platform`),_status)
}
    )
    }
