/*
 * Converts a download progress record to and from a byte buffer. Each of its four fields is passed
 * to the converter for its own type, and read, allocationSize and write must all keep the same
 * field order.
 */
package uniffi.navi

import java.nio.ByteBuffer

object FfiConverterTypeFfiDownloadProgress : FfiConverterRustBuffer<FfiDownloadProgress> {
    /**
     * Constructor arguments are positional, so the order of these reads decides which parameter
     * each value fills.
     */
    override fun read(buf: ByteBuffer) =
        FfiDownloadProgress(
            FfiConverterULong.read(buf),
            FfiConverterOptionalULong.read(buf),
            FfiConverterOptionalUInt.read(buf),
            FfiConverterString.read(buf),
        )

    override fun allocationSize(value: FfiDownloadProgress) =
        FfiConverterULong.allocationSize(value.unitsDone) +
            FfiConverterOptionalULong.allocationSize(value.unitsTotal) +
            FfiConverterOptionalUInt.allocationSize(value.percent) +
            FfiConverterString.allocationSize(value.label)

    override fun write(
        value: FfiDownloadProgress,
        buf: ByteBuffer,
    ) {
        FfiConverterULong.write(value.unitsDone, buf)
        FfiConverterOptionalULong.write(value.unitsTotal, buf)
        FfiConverterOptionalUInt.write(value.percent, buf)
        FfiConverterString.write(value.label, buf)
    }
}
