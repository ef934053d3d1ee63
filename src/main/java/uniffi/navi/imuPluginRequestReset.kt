package uniffi.navi

/**
 * Calls the native `imu_plugin_request_reset` (plugin: imu), lifting its String result.
 */
fun `imuPluginRequestReset`(): kotlin.String {
            return FfiConverterString.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_imu_plugin_request_reset(
        _status)
}
    )
    }
