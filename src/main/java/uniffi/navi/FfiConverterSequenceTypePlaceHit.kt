/*
 * Sequence converter for PlaceHit. It writes an int count followed by every hit through
 * FfiConverterTypePlaceHit, and reads back by taking the count and then that many hits.
 */
package uniffi.navi

import java.nio.ByteBuffer

public object FfiConverterSequenceTypePlaceHit: FfiConverterRustBuffer<List<PlaceHit>> {
    override fun read(buf: ByteBuffer): List<PlaceHit> {
        val len = buf.getInt()
        return List<PlaceHit>(len) {
            FfiConverterTypePlaceHit.read(buf)
        }
    }

    override fun allocationSize(value: List<PlaceHit>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypePlaceHit.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<PlaceHit>, buf: ByteBuffer) {
        // An empty list writes only the zero count, which read turns back into an empty list.
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypePlaceHit.write(it, buf)
        }
    }
}
