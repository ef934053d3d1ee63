/*
 * Converts an FfiCorridorSkeletonProgress to and from a ByteBuffer as two strings, a boolean, an
 * unsigned byte and a final string. Read, write and allocationSize all share this one fixed order.
 */
package uniffi.navi

import java.nio.ByteBuffer

public object FfiConverterTypeFfiCorridorSkeletonProgress: FfiConverterRustBuffer<FfiCorridorSkeletonProgress> {
    override fun read(buf: ByteBuffer): FfiCorridorSkeletonProgress {
        // stem and regionLabel are both strings, so reordering these two reads would swap their
        // values without raising any error.
        return FfiCorridorSkeletonProgress(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterUByte.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: FfiCorridorSkeletonProgress) = (
            FfiConverterString.allocationSize(value.`stem`) +
            FfiConverterString.allocationSize(value.`regionLabel`) +
            FfiConverterBoolean.allocationSize(value.`running`) +
            FfiConverterUByte.allocationSize(value.`pct`) +
            FfiConverterString.allocationSize(value.`message`)
    )

    override fun write(value: FfiCorridorSkeletonProgress, buf: ByteBuffer) {
        FfiConverterString.write(value.`stem`, buf)
        FfiConverterString.write(value.`regionLabel`, buf)
        FfiConverterBoolean.write(value.`running`, buf)
        // pct goes through the unsigned-byte converter, so its type confines it to the range 0 to
        // 255.
        FfiConverterUByte.write(value.`pct`, buf)
        FfiConverterString.write(value.`message`, buf)
    }
}
