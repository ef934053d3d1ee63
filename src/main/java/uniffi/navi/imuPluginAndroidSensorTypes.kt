package uniffi.navi

/**
 * Calls the native `imu_plugin_android_sensor_types` (plugin: imu), lifting its List<Int> result.
 */
fun `imuPluginAndroidSensorTypes`(`kindCode`: kotlin.UInt): List<kotlin.Int> {
            return FfiConverterSequenceInt.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_imu_plugin_android_sensor_types(
        FfiConverterUInt.lower(`kindCode`),_status)
}
    )
    }
