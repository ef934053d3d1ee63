package uniffi.navi

/**
 * Calls the native `comaps_session_set_optimize` (routing).
 */
fun `comapsSessionSetOptimize`(`mode`: FfiComapsOptimize)
        = 
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_comaps_session_set_optimize(
        FfiConverterTypeFfiComapsOptimize.lower(`mode`),_status)
}
