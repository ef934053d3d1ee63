/*
 * Converts a list of FfiCategoryMapping records as a 4-byte count followed by each record in
 * order, and FfiConverterTypeFfiCategoryMapping handles the bytes of each record.
 */
package uniffi.navi

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterSequenceTypeFfiCategoryMapping: FfiConverterRustBuffer<List<FfiCategoryMapping>> {
    override fun read(buf: ByteBuffer): List<FfiCategoryMapping> {
        val len = buf.getInt()
        return List<FfiCategoryMapping>(len) {
            FfiConverterTypeFfiCategoryMapping.read(buf)
        }
    }

    override fun allocationSize(value: List<FfiCategoryMapping>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeFfiCategoryMapping.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<FfiCategoryMapping>, buf: ByteBuffer) {
        // putInt throws BufferOverflowException if fewer than 4 bytes remain, and allocationSize
        // gives the total room the whole list needs.
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeFfiCategoryMapping.write(it, buf)
        }
    }
}
