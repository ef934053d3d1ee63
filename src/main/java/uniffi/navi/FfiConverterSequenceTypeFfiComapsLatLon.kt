/*
 * Converts a list of FfiComapsLatLon values as a 4-byte count followed by each value in list
 * order, and FfiConverterTypeFfiComapsLatLon writes and reads the bytes of each element.
 */
package uniffi.navi

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterSequenceTypeFfiComapsLatLon: FfiConverterRustBuffer<List<FfiComapsLatLon>> {
    override fun read(buf: ByteBuffer): List<FfiComapsLatLon> {
        // The count is a signed 32-bit value read at the current position, and a negative count
        // makes List() throw IllegalArgumentException.
        val len = buf.getInt()
        return List<FfiComapsLatLon>(len) {
            FfiConverterTypeFfiComapsLatLon.read(buf)
        }
    }

    override fun allocationSize(value: List<FfiComapsLatLon>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeFfiComapsLatLon.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<FfiComapsLatLon>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeFfiComapsLatLon.write(it, buf)
        }
    }
}
