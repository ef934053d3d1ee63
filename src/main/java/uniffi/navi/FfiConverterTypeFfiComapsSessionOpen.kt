/*
 * Converts an FfiComapsSessionOpen to and from a ByteBuffer as a boolean, two doubles, an unsigned
 * int and an optional string, written and read in that same sequence.
 */
package uniffi.navi

import java.nio.ByteBuffer

public object FfiConverterTypeFfiComapsSessionOpen: FfiConverterRustBuffer<FfiComapsSessionOpen> {
    override fun read(buf: ByteBuffer): FfiComapsSessionOpen {
        // The argument order must track write exactly. Swapping the two doubles here would
        // silently exchange initMs and registerMs instead of failing.
        return FfiComapsSessionOpen(
            FfiConverterBoolean.read(buf),
            FfiConverterDouble.read(buf),
            FfiConverterDouble.read(buf),
            FfiConverterUInt.read(buf),
            FfiConverterOptionalString.read(buf),
        )
    }

    /**
     * The size is the sum of the per-field sizes, so the buffer can be sized before write fills
     * it.
     */
    override fun allocationSize(value: FfiComapsSessionOpen) = (
            FfiConverterBoolean.allocationSize(value.`ok`) +
            FfiConverterDouble.allocationSize(value.`initMs`) +
            FfiConverterDouble.allocationSize(value.`registerMs`) +
            FfiConverterUInt.allocationSize(value.`sidecarsLoaded`) +
            FfiConverterOptionalString.allocationSize(value.`errorMessage`)
    )

    override fun write(value: FfiComapsSessionOpen, buf: ByteBuffer) {
        FfiConverterBoolean.write(value.`ok`, buf)
        FfiConverterDouble.write(value.`initMs`, buf)
        FfiConverterDouble.write(value.`registerMs`, buf)
        FfiConverterUInt.write(value.`sidecarsLoaded`, buf)
        FfiConverterOptionalString.write(value.`errorMessage`, buf)
    }
}
