package uniffi.navi

/**
 * Calls the native `set_test_index_phase_sleep_ms` (misc / helpers).
 */
fun `setTestIndexPhaseSleepMs`(`ms`: kotlin.ULong)
        = 
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_set_test_index_phase_sleep_ms(
        FfiConverterULong.lower(`ms`),_status)
}
