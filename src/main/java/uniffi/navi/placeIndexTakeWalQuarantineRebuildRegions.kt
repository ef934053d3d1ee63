package uniffi.navi

/**
 * Calls the native `place_index_take_wal_quarantine_rebuild_regions` (place index maintenance), lifting its List<String> result.
 */
fun `placeIndexTakeWalQuarantineRebuildRegions`(): List<kotlin.String> {
            return FfiConverterSequenceString.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_place_index_take_wal_quarantine_rebuild_regions(
        _status)
}
    )
    }
