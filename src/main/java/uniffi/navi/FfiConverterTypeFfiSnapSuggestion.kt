/*
 * Serializes a snap suggestion record into a byte buffer and back, field by field. read,
 * allocationSize and write all walk the same twelve fields in the same order. The record holds two
 * flags, the original and snapped coordinates, a distance, two unsigned indices and three strings,
 * two of them optional.
 */
package uniffi.navi

import java.nio.ByteBuffer

public object FfiConverterTypeFfiSnapSuggestion: FfiConverterRustBuffer<FfiSnapSuggestion> {
    override fun read(buf: ByteBuffer): FfiSnapSuggestion {
        return FfiSnapSuggestion(
            found = FfiConverterBoolean.read(buf),
            isStart = FfiConverterBoolean.read(buf),
            originalLat = FfiConverterDouble.read(buf),
            originalLon = FfiConverterDouble.read(buf),
            snapLat = FfiConverterDouble.read(buf),
            snapLon = FfiConverterDouble.read(buf),
            distanceM = FfiConverterDouble.read(buf),
            featureId = FfiConverterUInt.read(buf),
            segmentIdx = FfiConverterUInt.read(buf),
            mwmName = FfiConverterOptionalString.read(buf),
            message = FfiConverterString.read(buf),
            errorMessage = FfiConverterOptionalString.read(buf),
        )
    }

    /**
     * Sums each field's encoded size so the caller can size the buffer before write runs; the
     * optional and plain strings make the total depend on their contents, so it is not a constant.
     */
    override fun allocationSize(value: FfiSnapSuggestion) = (
            FfiConverterBoolean.allocationSize(value.found) +
            FfiConverterBoolean.allocationSize(value.isStart) +
            FfiConverterDouble.allocationSize(value.originalLat) +
            FfiConverterDouble.allocationSize(value.originalLon) +
            FfiConverterDouble.allocationSize(value.snapLat) +
            FfiConverterDouble.allocationSize(value.snapLon) +
            FfiConverterDouble.allocationSize(value.distanceM) +
            FfiConverterUInt.allocationSize(value.featureId) +
            FfiConverterUInt.allocationSize(value.segmentIdx) +
            FfiConverterOptionalString.allocationSize(value.mwmName) +
            FfiConverterString.allocationSize(value.message) +
            FfiConverterOptionalString.allocationSize(value.errorMessage)
    )

    /**
     * Field order here must match read exactly, because the buffer carries no field names;
     * swapping two doubles, for example, would silently exchange coordinates on the other side.
     */
    override fun write(value: FfiSnapSuggestion, buf: ByteBuffer) {
        FfiConverterBoolean.write(value.found, buf)
        FfiConverterBoolean.write(value.isStart, buf)
        FfiConverterDouble.write(value.originalLat, buf)
        FfiConverterDouble.write(value.originalLon, buf)
        FfiConverterDouble.write(value.snapLat, buf)
        FfiConverterDouble.write(value.snapLon, buf)
        FfiConverterDouble.write(value.distanceM, buf)
        FfiConverterUInt.write(value.featureId, buf)
        FfiConverterUInt.write(value.segmentIdx, buf)
        FfiConverterOptionalString.write(value.mwmName, buf)
        FfiConverterString.write(value.message, buf)
        FfiConverterOptionalString.write(value.errorMessage, buf)
    }
}
