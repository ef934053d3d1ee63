/*
 * Carries an optional travel profile through a RustBuffer; on both read and write, the nested
 * converter gets the buffer positioned just past the presence byte.
 */
package uniffi.navi

import java.nio.ByteBuffer

/**
 * A one-byte tag, 0 for null and 1 for a value, then the value as FfiConverterTypeTravelProfile writes it.
 */
public object FfiConverterOptionalTypeTravelProfile : FfiConverterRustBuffer<TravelProfile?> {
    override fun read(buf: ByteBuffer): TravelProfile? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeTravelProfile.read(buf)
    }

    override fun allocationSize(value: TravelProfile?): ULong {
        if (value == null) {
            return 1UL
        } else {
            // The extra 1 is the tag byte, added on top of the profile's own size.
            return 1UL + FfiConverterTypeTravelProfile.allocationSize(value)
        }
    }

    override fun write(value: TravelProfile?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeTravelProfile.write(value, buf)
        }
    }
}
