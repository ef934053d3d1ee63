/*
 * Sealed error type for pipe calls; its only case, Io, carries a reason, and the companion handler
 * turns a Rust error buffer into it.
 */
package uniffi.navi

sealed class BenshiPipeException: kotlin.Exception() {
        
    class Io(val `reason`: kotlin.String) : BenshiPipeException() {
        override val message: kotlin.String
            get() = "reason=${ `reason` }"
    }
    
    companion object ErrorHandler : UniffiRustCallStatusErrorHandler<BenshiPipeException> {
        override fun lift(error_buf: RustBuffer.ByValue): BenshiPipeException = FfiConverterTypeBenshiPipeError.lift(error_buf)
    }

}
