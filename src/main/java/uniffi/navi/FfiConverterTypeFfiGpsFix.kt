/*
 * Converts a GPS fix to and from a byte buffer, one field at a time in a fixed order: latitude,
 * longitude, an availability flag, then an optional speed.
 */
package uniffi.navi

import java.nio.ByteBuffer

object FfiConverterTypeFfiGpsFix : FfiConverterRustBuffer<FfiGpsFix> {
    override fun read(buf: ByteBuffer) =
        FfiGpsFix(
            FfiConverterDouble.read(buf),
            FfiConverterDouble.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterOptionalDouble.read(buf),
        )

    override fun allocationSize(value: FfiGpsFix) =
        FfiConverterDouble.allocationSize(value.lat) +
            FfiConverterDouble.allocationSize(value.lon) +
            FfiConverterBoolean.allocationSize(value.available) +
            FfiConverterOptionalDouble.allocationSize(value.speedKmh)

    /**
     * Latitude is written before longitude, and read passes the first double as the first
     * constructor argument, so both sides must keep this order.
     */
    override fun write(
        value: FfiGpsFix,
        buf: ByteBuffer,
    ) {
        FfiConverterDouble.write(value.lat, buf)
        FfiConverterDouble.write(value.lon, buf)
        FfiConverterBoolean.write(value.available, buf)
        FfiConverterOptionalDouble.write(value.speedKmh, buf)
    }
}
