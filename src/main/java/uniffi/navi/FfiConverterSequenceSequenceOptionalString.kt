/*
 * Converts a list of lists of nullable strings as a 4-byte outer count, then each inner list in
 * the layout of FfiConverterSequenceOptionalString, which carries its own count.
 */
package uniffi.navi

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterSequenceSequenceOptionalString: FfiConverterRustBuffer<List<List<kotlin.String?>>> {
    override fun read(buf: ByteBuffer): List<List<kotlin.String?>> {
        val len = buf.getInt()
        return List<List<kotlin.String?>>(len) {
            FfiConverterSequenceOptionalString.read(buf)
        }
    }

    override fun allocationSize(value: List<List<kotlin.String?>>): ULong {
        val sizeForLength = 4UL
        // Each inner list adds its own 4-byte count, so [[a], []] needs 4 + (4 + size of a) + 4
        // bytes.
        val sizeForItems = value.map { FfiConverterSequenceOptionalString.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<List<kotlin.String?>>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterSequenceOptionalString.write(it, buf)
        }
    }
}
