package uniffi.navi

/**
 * Calls the native `list_saved_places` (settings), lifting its List<FfiSavedPlace> result.
 */
fun `listSavedPlaces`(`dataDir`: kotlin.String): List<FfiSavedPlace> {
            return FfiConverterSequenceTypeFfiSavedPlace.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_list_saved_places(
        FfiConverterString.lower(`dataDir`),_status)
}
    )
    }
