/*
 * JNA structure that mirrors a native call-status record: a one-byte code plus an error buffer.
 * The three checks map code 0, 1 and 2 to success, error and panic, and any other code matches
 * none of them.
 */
package uniffi.navi

import com.sun.jna.Structure

/**
 * JNA lays fields out in this listed order, so it must match the native record's layout.
 */
@Structure.FieldOrder("code", "error_buf")
internal open class UniffiRustCallStatus : Structure() {
    @JvmField
    var code: Byte = 0

    @JvmField
    var error_buf: RustBuffer.ByValue = RustBuffer.ByValue()

    class ByValue : UniffiRustCallStatus(), Structure.ByValue

    fun isSuccess(): Boolean = code == 0.toByte()

    fun isError(): Boolean = code == 1.toByte()

    fun isPanic(): Boolean = code == 2.toByte()

    companion object {
        // Builds a by-value status; for example, create(1, buf) gives a status whose isError() is
        // true.
        fun create(code: Byte, errorBuf: RustBuffer.ByValue): UniffiRustCallStatus.ByValue {
            val callStatus = UniffiRustCallStatus.ByValue()
            callStatus.code = code
            callStatus.error_buf = errorBuf
            return callStatus
        }
    }
}
