/*
 * Opens a native session from two paths, an optional sidecar directory and a wetland-sidecar flag,
 * lifting an FfiComapsSessionOpen.
 */
package uniffi.navi

/**
 * Calls the native `comaps_session_open` (routing), lifting its FfiComapsSessionOpen result.
 */
fun `comapsSessionOpen`(`storagePath`: kotlin.String, `writablePath`: kotlin.String, `sidecarDir`: kotlin.String?, `loadWetlandSidecars`: kotlin.Boolean): FfiComapsSessionOpen {
            // Only sidecarDir is nullable, and it is lowered as an optional string.
            return FfiConverterTypeFfiComapsSessionOpen.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_comaps_session_open(
        FfiConverterString.lower(`storagePath`),FfiConverterString.lower(`writablePath`),FfiConverterOptionalString.lower(`sidecarDir`),FfiConverterBoolean.lower(`loadWetlandSidecars`),_status)
}
    )
    }
