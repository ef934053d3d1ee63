/*
 * Converts an FfiSavedPlace record to and from a byte buffer, handling its four strings and two
 * doubles one after another through the shared per-type converters. read, write and allocationSize
 * must keep the same field order.
 */
package uniffi.navi

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterTypeFfiSavedPlace: FfiConverterRustBuffer<FfiSavedPlace> {
    override fun read(buf: ByteBuffer): FfiSavedPlace {
        return FfiSavedPlace(
            id = FfiConverterString.read(buf),
            name = FfiConverterString.read(buf),
            lat = FfiConverterDouble.read(buf),
            lon = FfiConverterDouble.read(buf),
            kind = FfiConverterString.read(buf),
            createdAt = FfiConverterString.read(buf),
        )
    }

    /**
     * The result must cover everything write puts into the buffer, so any field added to write
     * also needs a term here.
     */
    override fun allocationSize(value: FfiSavedPlace) = (
            FfiConverterString.allocationSize(value.id) +
            FfiConverterString.allocationSize(value.name) +
            FfiConverterDouble.allocationSize(value.lat) +
            FfiConverterDouble.allocationSize(value.lon) +
            FfiConverterString.allocationSize(value.kind) +
            FfiConverterString.allocationSize(value.createdAt)
    )

    override fun write(value: FfiSavedPlace, buf: ByteBuffer) {
        FfiConverterString.write(value.id, buf)
        FfiConverterString.write(value.name, buf)
        FfiConverterDouble.write(value.lat, buf)
        FfiConverterDouble.write(value.lon, buf)
        FfiConverterString.write(value.kind, buf)
        FfiConverterString.write(value.createdAt, buf)
    }
}
