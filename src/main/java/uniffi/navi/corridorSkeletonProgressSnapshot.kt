package uniffi.navi

/**
 * Calls the native `corridor_skeleton_progress_snapshot` (routing), lifting its FfiCorridorSkeletonProgress result.
 */
fun `corridorSkeletonProgressSnapshot`(): FfiCorridorSkeletonProgress {
            return FfiConverterTypeFfiCorridorSkeletonProgress.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_corridor_skeleton_progress_snapshot(
        _status)
}
    )
    }
