/*
 * Converts an FfiRoadNearInfo record to and from a byte buffer by passing each of its seven
 * fields, in a fixed sequence, to a per-type converter. read, write and allocationSize must list
 * the fields in the same order, because only the field values are written, with no names between
 * them.
 */
package uniffi.navi

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterTypeFfiRoadNearInfo: FfiConverterRustBuffer<FfiRoadNearInfo> {
    /**
     * Reads the fields in sequence from the buffer's current position. If this order is changed
     * without the same change in write, every field after the change is read wrongly.
     */
    override fun read(buf: ByteBuffer): FfiRoadNearInfo {
        return FfiRoadNearInfo(
            label = FfiConverterString.read(buf),
            speedLimitKmh = FfiConverterDouble.read(buf),
            highway = FfiConverterOptionalString.read(buf),
            maxspeedPosted = FfiConverterBoolean.read(buf),
            limitFromConditional = FfiConverterBoolean.read(buf),
            maxspeedType = FfiConverterOptionalString.read(buf),
            maxspeedVariable = FfiConverterBoolean.read(buf),
        )
    }

    /**
     * Adds up the size of each field so a caller can reserve enough space before calling write.
     */
    override fun allocationSize(value: FfiRoadNearInfo) = (
            FfiConverterString.allocationSize(value.label) +
            FfiConverterDouble.allocationSize(value.speedLimitKmh) +
            FfiConverterOptionalString.allocationSize(value.highway) +
            FfiConverterBoolean.allocationSize(value.maxspeedPosted) +
            FfiConverterBoolean.allocationSize(value.limitFromConditional) +
            FfiConverterOptionalString.allocationSize(value.maxspeedType) +
            FfiConverterBoolean.allocationSize(value.maxspeedVariable)
    )

    override fun write(value: FfiRoadNearInfo, buf: ByteBuffer) {
        FfiConverterString.write(value.label, buf)
        FfiConverterDouble.write(value.speedLimitKmh, buf)
        FfiConverterOptionalString.write(value.highway, buf)
        FfiConverterBoolean.write(value.maxspeedPosted, buf)
        FfiConverterBoolean.write(value.limitFromConditional, buf)
        FfiConverterOptionalString.write(value.maxspeedType, buf)
        FfiConverterBoolean.write(value.maxspeedVariable, buf)
    }
}
