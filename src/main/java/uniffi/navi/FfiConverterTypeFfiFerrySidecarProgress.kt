/*
 * Converts a ferry sidecar progress record to and from a byte buffer. Its five fields go to their
 * own converters in one order that read, allocationSize and write all share.
 */
package uniffi.navi

import java.nio.ByteBuffer

object FfiConverterTypeFfiFerrySidecarProgress : FfiConverterRustBuffer<FfiFerrySidecarProgress> {
    /**
     * Constructor arguments are positional, so these five reads must follow the order write uses;
     * the strings at positions one, two and five could swap with no error.
     */
    override fun read(buf: ByteBuffer) =
        FfiFerrySidecarProgress(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterUByte.read(buf),
            FfiConverterString.read(buf),
        )

    override fun allocationSize(value: FfiFerrySidecarProgress) =
        FfiConverterString.allocationSize(value.stem) +
            FfiConverterString.allocationSize(value.regionLabel) +
            FfiConverterBoolean.allocationSize(value.running) +
            FfiConverterUByte.allocationSize(value.pct) +
            FfiConverterString.allocationSize(value.message)

    override fun write(
        value: FfiFerrySidecarProgress,
        buf: ByteBuffer,
    ) {
        FfiConverterString.write(value.stem, buf)
        FfiConverterString.write(value.regionLabel, buf)
        FfiConverterBoolean.write(value.running, buf)
        FfiConverterUByte.write(value.pct, buf)
        FfiConverterString.write(value.message, buf)
    }
}
