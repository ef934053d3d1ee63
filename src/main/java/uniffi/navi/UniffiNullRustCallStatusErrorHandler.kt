/*
 * Converts a call's error buffer into a fixed InternalException, freeing the buffer first because
 * its contents are never read.
 */
package uniffi.navi

internal object UniffiNullRustCallStatusErrorHandler : UniffiRustCallStatusErrorHandler<InternalException> {
    public override fun lift(error_buf: RustBuffer.ByValue): InternalException {
        RustBuffer.free(error_buf)
        return InternalException("Unexpected CALL_ERROR")
    }
}
