/*
 * Encodes and decodes FfiMwmInstalled as an optional version string, then a list of leaf ids, then
 * a UInt sidecar count. Read, allocationSize and write must keep this order so that the bytes
 * written match the bytes read.
 */
package uniffi.navi

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterTypeFfiMwmInstalled: FfiConverterRustBuffer<FfiMwmInstalled> {
    override fun read(buf: ByteBuffer): FfiMwmInstalled {
        return FfiMwmInstalled(
            FfiConverterOptionalString.read(buf),
            FfiConverterSequenceString.read(buf),
            FfiConverterUInt.read(buf),
        )
    }

    override fun allocationSize(value: FfiMwmInstalled) = (
            FfiConverterOptionalString.allocationSize(value.`version`) +
            FfiConverterSequenceString.allocationSize(value.`leafIds`) +
            FfiConverterUInt.allocationSize(value.`sidecarCount`)
    )

    override fun write(value: FfiMwmInstalled, buf: ByteBuffer) {
        FfiConverterOptionalString.write(value.`version`, buf)
        FfiConverterSequenceString.write(value.`leafIds`, buf)
        FfiConverterUInt.write(value.`sidecarCount`, buf)
    }
}
