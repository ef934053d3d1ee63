package uniffi.navi

/**
 * Calls the native `comaps_native_available` (routing), lifting its Boolean result.
 */
fun `comapsNativeAvailable`(): kotlin.Boolean {
            return FfiConverterBoolean.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_comaps_native_available(
        _status)
}
    )
    }
