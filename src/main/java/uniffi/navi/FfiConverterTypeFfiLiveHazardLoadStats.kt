/*
 * Turns an FfiLiveHazardLoadStats record into bytes and back: read decodes four UInt counts, a
 * ULong and a Double in turn, write encodes them in the same order, and allocationSize sums their
 * sizes. The buffer holds no field names, so all three methods must keep one order.
 */
package uniffi.navi

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterTypeFfiLiveHazardLoadStats: FfiConverterRustBuffer<FfiLiveHazardLoadStats> {
    override fun read(buf: ByteBuffer): FfiLiveHazardLoadStats {
        return FfiLiveHazardLoadStats(
            FfiConverterUInt.read(buf),
            FfiConverterUInt.read(buf),
            FfiConverterUInt.read(buf),
            FfiConverterUInt.read(buf),
            FfiConverterULong.read(buf),
            FfiConverterDouble.read(buf),
        )
    }

    /**
     * UniFFI encodes UInt in four bytes and ULong and Double in eight each, so this total is
     * always 4×4 + 8 + 8 = 32 bytes.
     */
    override fun allocationSize(value: FfiLiveHazardLoadStats) = (
            FfiConverterUInt.allocationSize(value.`signs`) +
            FfiConverterUInt.allocationSize(value.`children`) +
            FfiConverterUInt.allocationSize(value.`cameras`) +
            FfiConverterUInt.allocationSize(value.`bumps`) +
            FfiConverterULong.allocationSize(value.`compactJsonUtf8`) +
            FfiConverterDouble.allocationSize(value.`coneM`)
    )

    override fun write(value: FfiLiveHazardLoadStats, buf: ByteBuffer) {
        FfiConverterUInt.write(value.`signs`, buf)
        FfiConverterUInt.write(value.`children`, buf)
        FfiConverterUInt.write(value.`cameras`, buf)
        FfiConverterUInt.write(value.`bumps`, buf)
        FfiConverterULong.write(value.`compactJsonUtf8`, buf)
        FfiConverterDouble.write(value.`coneM`, buf)
    }
}
