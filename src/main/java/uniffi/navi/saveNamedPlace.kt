/*
 * Stores a named place through the native library under dataDir and returns the FfiSavedPlace
 * record built from the reply.
 */
package uniffi.navi

/**
 * Calls the native `save_named_place` (settings), lifting its FfiSavedPlace result.
 */
fun `saveNamedPlace`(`dataDir`: kotlin.String, `name`: kotlin.String, `lat`: kotlin.Double, `lon`: kotlin.Double, `kind`: kotlin.String): FfiSavedPlace {
            // kind is passed as free text. lat and lon are lowered as doubles with no range check
            // in Kotlin.
            return FfiConverterTypeFfiSavedPlace.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_save_named_place(
        FfiConverterString.lower(`dataDir`),FfiConverterString.lower(`name`),FfiConverterDouble.lower(`lat`),FfiConverterDouble.lower(`lon`),FfiConverterString.lower(`kind`),_status)
}
    )
    }
