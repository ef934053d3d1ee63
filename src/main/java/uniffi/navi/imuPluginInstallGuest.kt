package uniffi.navi

/**
 * Calls the native `imu_plugin_install_guest` (plugin: imu), lifting its String result.
 */
fun `imuPluginInstallGuest`(`manifestJson`: kotlin.String, `wasmBytes`: kotlin.ByteArray): kotlin.String {
            return FfiConverterString.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_imu_plugin_install_guest(
        FfiConverterString.lower(`manifestJson`),FfiConverterByteArray.lower(`wasmBytes`),_status)
}
    )
    }
