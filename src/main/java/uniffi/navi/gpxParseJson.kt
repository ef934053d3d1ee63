package uniffi.navi

/**
 * Calls the native `gpx_parse_json` (misc / helpers), lifting its String result.
 */
fun `gpxParseJson`(`text`: kotlin.String, `maxPointsPerLine`: kotlin.UInt): kotlin.String {
            return FfiConverterString.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_gpx_parse_json(
        FfiConverterString.lower(`text`),FfiConverterUInt.lower(`maxPointsPerLine`),_status)
}
    )
    }
