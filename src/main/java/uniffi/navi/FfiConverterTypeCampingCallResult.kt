/*
 * Serializes a CampingCallResult field by field, each through its own converter, so the record's
 * size is the sum of its fields' sizes and read must take them in exactly the order write emits
 * them.
 */
package uniffi.navi

import java.nio.ByteBuffer

/** Field order as the native record: kind, message, elapsedMs, resultJson, peak memory. */
object FfiConverterTypeCampingCallResult: FfiConverterRustBuffer<CampingCallResult> {
    override fun read(buf: ByteBuffer): CampingCallResult {
        // The arguments are positional, so swapping the two ULong reads would silently swap
        // elapsed time and peak memory.
        return CampingCallResult(
            FfiConverterTypeCampingCallKind.read(buf),
            FfiConverterString.read(buf),
            FfiConverterULong.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterULong.read(buf),
        )
    }

    override fun allocationSize(value: CampingCallResult) = (
            FfiConverterTypeCampingCallKind.allocationSize(value.`kind`) +
            FfiConverterString.allocationSize(value.`message`) +
            FfiConverterULong.allocationSize(value.`elapsedMs`) +
            FfiConverterOptionalString.allocationSize(value.`resultJson`) +
            FfiConverterULong.allocationSize(value.`peakGuestMemoryBytes`)
    )

    override fun write(value: CampingCallResult, buf: ByteBuffer) {
        FfiConverterTypeCampingCallKind.write(value.`kind`, buf)
        FfiConverterString.write(value.`message`, buf)
        FfiConverterULong.write(value.`elapsedMs`, buf)
        // A null resultJson writes one tag byte and nothing more.
        FfiConverterOptionalString.write(value.`resultJson`, buf)
        FfiConverterULong.write(value.`peakGuestMemoryBytes`, buf)
    }
}
