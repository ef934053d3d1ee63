/*
 * Converts a latitude and longitude pair to and from a byte buffer as two doubles, latitude first.
 */
package uniffi.navi

import java.nio.ByteBuffer

public object FfiConverterTypeFfiLatLon : FfiConverterRustBuffer<FfiLatLon> {
    override fun read(buf: ByteBuffer): FfiLatLon {
        // Both values are doubles, so only their order tells them apart, and it must match write.
        return FfiLatLon(
            FfiConverterDouble.read(buf),
            FfiConverterDouble.read(buf),
        )
    }

    override fun allocationSize(value: FfiLatLon) = (
            FfiConverterDouble.allocationSize(value.`lat`) +
                    FfiConverterDouble.allocationSize(value.`lon`)
            )

    override fun write(
        value: FfiLatLon,
        buf: ByteBuffer,
    ) {
        FfiConverterDouble.write(value.`lat`, buf)
        FfiConverterDouble.write(value.`lon`, buf)
    }
}
