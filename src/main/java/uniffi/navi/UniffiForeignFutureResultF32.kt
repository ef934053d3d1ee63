/*
 * JNA structure holding a Float return value and a by-value call status, which default to 0.0f and
 * a fresh status; the ByValue subclass passes it by value.
 */
package uniffi.navi

import com.sun.jna.Structure

internal open class UniffiForeignFutureResultF32 (
    @JvmField
    internal var returnValue: Float = 0.0f,
    @JvmField
    internal var callStatus: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
) : Structure() {
    /**
     * Native memory follows this list, so its order must match the native struct.
     */
    override fun getFieldOrder(): List<String> = listOf("returnValue", "callStatus")

    internal fun uniffiSetValue(other: UniffiForeignFutureResultF32) {
        returnValue = other.returnValue
        callStatus = other.callStatus
    }

    internal class UniffiByValue(
        returnValue: Float = 0.0f,
        callStatus: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
    ): UniffiForeignFutureResultF32(returnValue,callStatus,), Structure.ByValue

}
