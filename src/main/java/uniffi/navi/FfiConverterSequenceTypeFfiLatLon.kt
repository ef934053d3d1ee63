/*
 * Converts a list of FfiLatLon values as a 4-byte count followed by each value in order, through
 * FfiConverterTypeFfiLatLon.
 */
package uniffi.navi

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterSequenceTypeFfiLatLon: FfiConverterRustBuffer<List<FfiLatLon>> {
    override fun read(buf: ByteBuffer): List<FfiLatLon> {
        val len = buf.getInt()
        return List<FfiLatLon>(len) {
            FfiConverterTypeFfiLatLon.read(buf)
        }
    }

    override fun allocationSize(value: List<FfiLatLon>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeFfiLatLon.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<FfiLatLon>, buf: ByteBuffer) {
        buf.putInt(value.size)
        // Elements are written in iteration order, which matches the index order that read uses to
        // rebuild the list.
        value.iterator().forEach {
            FfiConverterTypeFfiLatLon.write(it, buf)
        }
    }
}
