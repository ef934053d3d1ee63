/*
 * Carries the result of a reverse address lookup across a byte buffer: a found flag, four strings,
 * a distance and an optional error message. read, write and allocationSize all cover the same
 * seven fields in the same order, so the bytes written by write are read back into the same
 * fields.
 */
package uniffi.navi

import java.nio.ByteBuffer

public object FfiConverterTypeFfiReverseAddress: FfiConverterRustBuffer<FfiReverseAddress> {
    override fun read(buf: ByteBuffer): FfiReverseAddress {
        // The four String reads are positional, so their order must match write exactly.
        // Otherwise, for example, street and formatted would be swapped without any error.
        return FfiReverseAddress(
            FfiConverterBoolean.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterDouble.read(buf),
            FfiConverterOptionalString.read(buf),
        )
    }

    override fun allocationSize(value: FfiReverseAddress) = (
            FfiConverterBoolean.allocationSize(value.`found`) +
            FfiConverterString.allocationSize(value.`houseNumber`) +
            FfiConverterString.allocationSize(value.`street`) +
            FfiConverterString.allocationSize(value.`formatted`) +
            FfiConverterString.allocationSize(value.`countryId`) +
            FfiConverterDouble.allocationSize(value.`distanceM`) +
            FfiConverterOptionalString.allocationSize(value.`errorMessage`)
    )

    override fun write(value: FfiReverseAddress, buf: ByteBuffer) {
            FfiConverterBoolean.write(value.`found`, buf)
            FfiConverterString.write(value.`houseNumber`, buf)
            FfiConverterString.write(value.`street`, buf)
            FfiConverterString.write(value.`formatted`, buf)
            FfiConverterString.write(value.`countryId`, buf)
            FfiConverterDouble.write(value.`distanceM`, buf)
            FfiConverterOptionalString.write(value.`errorMessage`, buf)
    }
}
