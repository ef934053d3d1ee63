package uniffi.navi

/**
 * Calls the native `place_index_build_lock_release` (place index maintenance), lifting its String result.
 */
fun `placeIndexBuildLockRelease`(): kotlin.String {
            return FfiConverterString.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_place_index_build_lock_release(
        _status)
}
    )
    }
