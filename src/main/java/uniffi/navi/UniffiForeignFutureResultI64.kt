/*
 * Holds a signed 64-bit result and its call status as a JNA Structure.
 */
package uniffi.navi

import com.sun.jna.Structure

internal open class UniffiForeignFutureResultI64 (
    @JvmField
    internal var returnValue: Long = 0,
    @JvmField
    internal var callStatus: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
) : Structure() {
    override fun getFieldOrder(): List<String> = listOf("returnValue", "callStatus")

    /**
     * Copies both fields from other. Afterwards this and other refer to the same callStatus
     * object, so a change made through one shows in the other.
     */
    internal fun uniffiSetValue(other: UniffiForeignFutureResultI64) {
        returnValue = other.returnValue
        callStatus = other.callStatus
    }

    /**
     * Defaults are 0 and a fresh status, and JNA passes this variant by value.
     */
    internal class UniffiByValue(
        returnValue: Long = 0,
        callStatus: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
    ): UniffiForeignFutureResultI64(returnValue,callStatus,), Structure.ByValue

}
