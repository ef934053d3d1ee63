/*
 * Converts a list of nullable strings to and from a byte buffer as a 4-byte count followed by each
 * element through FfiConverterOptionalString, so nulls keep their positions.
 */
package uniffi.navi

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterSequenceOptionalString: FfiConverterRustBuffer<List<kotlin.String?>> {
    override fun read(buf: ByteBuffer): List<kotlin.String?> {
        val len = buf.getInt()
        // Each element read moves the buffer position forward, so the elements are decoded
        // strictly in order after the count.
        return List<kotlin.String?>(len) {
            FfiConverterOptionalString.read(buf)
        }
    }

    override fun allocationSize(value: List<kotlin.String?>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterOptionalString.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<kotlin.String?>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterOptionalString.write(it, buf)
        }
    }
}
