/*
 * A list of doubles crosses in a RustBuffer as an Int count and then each item as
 * FfiConverterDouble writes it; read, write and allocationSize must agree on that layout.
 */
package uniffi.navi

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterSequenceDouble: FfiConverterRustBuffer<List<kotlin.Double>> {
    override fun read(buf: ByteBuffer): List<kotlin.Double> {
        // The count decides how many 8-byte items are read next, so it must come first.
        val len = buf.getInt()
        return List<kotlin.Double>(len) {
            FfiConverterDouble.read(buf)
        }
    }

    override fun allocationSize(value: List<kotlin.Double>): ULong {
        // Matches the putInt count prefix, so three 8-byte items give 4 + 24 = 28.
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterDouble.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<kotlin.Double>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterDouble.write(it, buf)
        }
    }
}
