/*
 * JNA structure pairing a Long handle with a nullable dropped callback; getFieldOrder fixes the
 * native layout, and the ByValue subclass passes it by value.
 */
package uniffi.navi

import com.sun.jna.Structure

internal open class UniffiForeignFutureDroppedCallbackStruct (
    @JvmField
    internal var handle: Long = 0.toLong(),
    @JvmField
    internal var free: UniffiForeignFutureDroppedCallback? = null,
) : Structure() {
    /**
     * JNA lays the fields out in exactly this order.
     */
    override fun getFieldOrder(): List<String> = listOf("handle", "free")

    internal fun uniffiSetValue(other: UniffiForeignFutureDroppedCallbackStruct) {
        handle = other.handle
        free = other.free
    }

    internal class UniffiByValue(
        handle: Long = 0.toLong(),
        free: UniffiForeignFutureDroppedCallback? = null,
    ): UniffiForeignFutureDroppedCallbackStruct(handle,free,), Structure.ByValue

}
