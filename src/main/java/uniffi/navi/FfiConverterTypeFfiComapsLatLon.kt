/*
 * Encodes an FfiComapsLatLon as two doubles laid end to end, lat first and then lon, with no
 * header.
 */
package uniffi.navi

import java.nio.ByteBuffer

public object FfiConverterTypeFfiComapsLatLon: FfiConverterRustBuffer<FfiComapsLatLon> {
    override fun read(buf: ByteBuffer): FfiComapsLatLon {
        return FfiComapsLatLon(
            FfiConverterDouble.read(buf),
            FfiConverterDouble.read(buf),
        )
    }

    /**
     * Both fields are doubles, so the size is FfiConverterDouble's size for each one, added
     * together.
     */
    override fun allocationSize(value: FfiComapsLatLon) = (
            FfiConverterDouble.allocationSize(value.`lat`) +
            FfiConverterDouble.allocationSize(value.`lon`)
    )

    override fun write(value: FfiComapsLatLon, buf: ByteBuffer) {
        FfiConverterDouble.write(value.`lat`, buf)
        FfiConverterDouble.write(value.`lon`, buf)
    }
}
