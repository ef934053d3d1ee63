/*
 * Holds a RustBuffer result with its call status as a JNA Structure, so the serialized data and
 * the outcome of producing it travel together.
 */
package uniffi.navi

import com.sun.jna.Structure

internal open class UniffiForeignFutureResultRustBuffer (
    @JvmField
    internal var returnValue: RustBuffer.ByValue = RustBuffer.ByValue(),
    @JvmField
    internal var callStatus: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
) : Structure() {
    override fun getFieldOrder(): List<String> = listOf("returnValue", "callStatus")

    /**
     * Assigns both fields from other by reference: the RustBuffer.ByValue and the status object
     * become shared, not duplicated.
     */
    internal fun uniffiSetValue(other: UniffiForeignFutureResultRustBuffer) {
        returnValue = other.returnValue
        callStatus = other.callStatus
    }

    /**
     * Defaults are RustBuffer.ByValue() and a fresh status, and JNA passes this variant by value.
     */
    internal class UniffiByValue(
        returnValue: RustBuffer.ByValue = RustBuffer.ByValue(),
        callStatus: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
    ): UniffiForeignFutureResultRustBuffer(returnValue,callStatus,), Structure.ByValue

}
