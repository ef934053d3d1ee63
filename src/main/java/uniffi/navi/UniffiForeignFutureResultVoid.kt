package uniffi.navi

import com.sun.jna.Structure

internal open class UniffiForeignFutureResultVoid (
    @JvmField
    internal var callStatus: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
) : Structure() {
    /**
     * A void result carries only the call status.
     */
    override fun getFieldOrder(): List<String> = listOf("callStatus")

    internal fun uniffiSetValue(other: UniffiForeignFutureResultVoid) {
        callStatus = other.callStatus
    }

    /**
     * JNA passes this variant by value.
     */
    internal class UniffiByValue(
        callStatus: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
    ): UniffiForeignFutureResultVoid(callStatus,), Structure.ByValue

}
