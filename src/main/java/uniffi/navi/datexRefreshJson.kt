/*
 * Forwards eight inputs, among them host, port, route coordinates as JSON, network flags and a
 * cache directory, to the native refresh and returns its reply as a String.
 */
package uniffi.navi

/**
 * Calls the native `datex_refresh_json` (datex / live hazards), lifting its String result.
 */
fun `datexRefreshJson`(`enabled`: kotlin.Boolean, `host`: kotlin.String, `port`: kotlin.UInt, `routeLatLonJson`: kotlin.String, `wifiOnly`: kotlin.Boolean, `onWifi`: kotlin.Boolean, `useDiscoveryChain`: kotlin.Boolean, `cacheDir`: kotlin.String): kotlin.String {
            // The three adjacent Booleans are told apart only by position, so reordering them here
            // sends the wrong flags.
            return FfiConverterString.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_datex_refresh_json(
        FfiConverterBoolean.lower(`enabled`),FfiConverterString.lower(`host`),FfiConverterUInt.lower(`port`),FfiConverterString.lower(`routeLatLonJson`),FfiConverterBoolean.lower(`wifiOnly`),FfiConverterBoolean.lower(`onWifi`),FfiConverterBoolean.lower(`useDiscoveryChain`),FfiConverterString.lower(`cacheDir`),_status)
}
    )
    }
