/*
 * Encodes and decodes a list of FfiMwmRegion as a 4-byte element count followed by each region in
 * turn, handing every element to FfiConverterTypeFfiMwmRegion. Read and write must keep this same
 * order.
 */
package uniffi.navi

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeFfiMwmRegion: FfiConverterRustBuffer<List<FfiMwmRegion>> {
    override fun read(buf: ByteBuffer): List<FfiMwmRegion> {
        val len = buf.getInt()
        return List<FfiMwmRegion>(len) {
            FfiConverterTypeFfiMwmRegion.read(buf)
        }
    }

    override fun allocationSize(value: List<FfiMwmRegion>): ULong {
        // The 4 bytes hold the count written by putInt, so an empty list needs exactly 4 bytes.
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeFfiMwmRegion.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<FfiMwmRegion>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeFfiMwmRegion.write(it, buf)
        }
    }
}
