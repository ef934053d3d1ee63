package uniffi.navi

/**
 * Calls the native `init_native_logging` (misc / helpers).
 */
fun `initNativeLogging`()
        = 
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_init_native_logging(
        _status)
}
