/*
 * Moves lists of FfiSearchHit through a ByteBuffer. The count is an int in the buffer's byte
 * order, followed by the hits encoded one after another by FfiConverterTypeFfiSearchHit.
 */
package uniffi.navi

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeFfiSearchHit: FfiConverterRustBuffer<List<FfiSearchHit>> {
    override fun read(buf: ByteBuffer): List<FfiSearchHit> {
        val len = buf.getInt()
        // Elements are read in index order, so each call continues where the previous hit ended.
        return List<FfiSearchHit>(len) {
            FfiConverterTypeFfiSearchHit.read(buf)
        }
    }

    override fun allocationSize(value: List<FfiSearchHit>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeFfiSearchHit.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<FfiSearchHit>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeFfiSearchHit.write(it, buf)
        }
    }
}
