package uniffi.navi

/**
 * Runs one native call with a fresh status and checks it afterwards; no top-level function
 * declares an error type, so any error becomes an InternalException.
 */
internal inline fun <U> uniffiRustCall(callback: (UniffiRustCallStatus) -> U): U {
    val status = UniffiRustCallStatus()
    val returnValue = callback(status)
    uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
    return returnValue
}
