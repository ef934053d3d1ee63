/*
 * Converts an FfiSearchBatch to and from a byte buffer: an unsigned request id, then the list of
 * search hits handled by the sequence converter, then two flags. read, write and allocationSize
 * all use this order.
 */
package uniffi.navi

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterTypeFfiSearchBatch: FfiConverterRustBuffer<FfiSearchBatch> {
    override fun read(buf: ByteBuffer): FfiSearchBatch {
        return FfiSearchBatch(
            requestId = FfiConverterULong.read(buf),
            hits = FfiConverterSequenceTypeFfiSearchHit.read(buf),
            isFinal = FfiConverterBoolean.read(buf),
            cancelled = FfiConverterBoolean.read(buf),
        )
    }

    override fun allocationSize(value: FfiSearchBatch) = (
            FfiConverterULong.allocationSize(value.requestId) +
            FfiConverterSequenceTypeFfiSearchHit.allocationSize(value.hits) +
            FfiConverterBoolean.allocationSize(value.isFinal) +
            FfiConverterBoolean.allocationSize(value.cancelled)
    )

    override fun write(value: FfiSearchBatch, buf: ByteBuffer) {
        FfiConverterULong.write(value.requestId, buf)
        // The whole hit list is written at this point, so both flags follow every hit in the
        // buffer.
        FfiConverterSequenceTypeFfiSearchHit.write(value.hits, buf)
        FfiConverterBoolean.write(value.isFinal, buf)
        FfiConverterBoolean.write(value.cancelled, buf)
    }
}
