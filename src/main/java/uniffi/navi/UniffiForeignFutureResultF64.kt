/*
 * Pairs a Double result with the call status that tells whether producing it succeeded, in a JNA
 * Structure passed across the native boundary.
 */
package uniffi.navi

import com.sun.jna.Structure

internal open class UniffiForeignFutureResultF64 (
    @JvmField
    internal var returnValue: Double = 0.0,
    @JvmField
    internal var callStatus: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
) : Structure() {
    /**
     * JNA maps the fields in this listed order, so it must match the native struct: returnValue
     * first, then callStatus.
     */
    override fun getFieldOrder(): List<String> = listOf("returnValue", "callStatus")

    internal fun uniffiSetValue(other: UniffiForeignFutureResultF64) {
        returnValue = other.returnValue
        callStatus = other.callStatus
    }

    /**
     * Defaults are 0.0 and a fresh status, and JNA passes this variant by value.
     */
    internal class UniffiByValue(
        returnValue: Double = 0.0,
        callStatus: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
    ): UniffiForeignFutureResultF64(returnValue,callStatus,), Structure.ByValue

}
