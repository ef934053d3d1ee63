/*
 * Converts a lookahead load statistic to and from a byte buffer: an unsigned record count followed
 * by two doubles, read in the same order that write uses. allocationSize adds the three field
 * sizes so the buffer can be sized before writing.
 */
package uniffi.navi

import java.nio.ByteBuffer

public object FfiConverterTypeFfiPoiLookaheadLoadStats: FfiConverterRustBuffer<FfiPoiLookaheadLoadStats> {
    override fun read(buf: ByteBuffer): FfiPoiLookaheadLoadStats {
        return FfiPoiLookaheadLoadStats(
            FfiConverterUInt.read(buf),
            FfiConverterDouble.read(buf),
            FfiConverterDouble.read(buf),
        )
    }

    override fun allocationSize(value: FfiPoiLookaheadLoadStats) = (
            FfiConverterUInt.allocationSize(value.`records`) +
            FfiConverterDouble.allocationSize(value.`coneM`) +
            FfiConverterDouble.allocationSize(value.`halfWidthDeg`)
    )

    override fun write(value: FfiPoiLookaheadLoadStats, buf: ByteBuffer) {
            FfiConverterUInt.write(value.`records`, buf)
            FfiConverterDouble.write(value.`coneM`, buf)
            FfiConverterDouble.write(value.`halfWidthDeg`, buf)
    }
}
