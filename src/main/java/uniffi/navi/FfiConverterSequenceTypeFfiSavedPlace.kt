/*
 * Converts lists of FfiSavedPlace to and from a ByteBuffer. A leading int count frames the items
 * so that read knows how many elements to take.
 */
package uniffi.navi

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeFfiSavedPlace: FfiConverterRustBuffer<List<FfiSavedPlace>> {
    override fun read(buf: ByteBuffer): List<FfiSavedPlace> {
        val len = buf.getInt()
        return List<FfiSavedPlace>(len) {
            FfiConverterTypeFfiSavedPlace.read(buf)
        }
    }

    override fun allocationSize(value: List<FfiSavedPlace>): ULong {
        val sizeForLength = 4UL
        // For example, three places of 12 bytes each give 4 + 36 = 40 bytes.
        val sizeForItems = value.map { FfiConverterTypeFfiSavedPlace.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<FfiSavedPlace>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeFfiSavedPlace.write(it, buf)
        }
    }
}
