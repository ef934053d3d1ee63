/*
 * Packs a list of FfiTrackStation as a 4-byte count followed by each station's bytes, and unpacks
 * it in that order. allocationSize predicts how many bytes write will use.
 */
package uniffi.navi

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeFfiTrackStation: FfiConverterRustBuffer<List<FfiTrackStation>> {
    override fun read(buf: ByteBuffer): List<FfiTrackStation> {
        val len = buf.getInt()
        return List<FfiTrackStation>(len) {
            FfiConverterTypeFfiTrackStation.read(buf)
        }
    }

    override fun allocationSize(value: List<FfiTrackStation>): ULong {
        val sizeForLength = 4UL
        // Sums each station's own size, so stations of different lengths are counted correctly;
        // two stations of 8 and 20 bytes give 4 + 28 = 32.
        val sizeForItems = value.map { FfiConverterTypeFfiTrackStation.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<FfiTrackStation>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeFfiTrackStation.write(it, buf)
        }
    }
}
