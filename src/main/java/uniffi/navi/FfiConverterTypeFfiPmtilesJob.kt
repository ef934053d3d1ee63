/*
 * Serializes a PMTiles job record into a byte buffer and reads it back, one field after another,
 * by handing each field to the converter for its type. Both write and read go through the same
 * twelve fields in the same sequence, because the bytes carry no field names and the two must stay
 * aligned. allocationSize adds up the size of each field, so a buffer big enough for write can be
 * reserved first. Optional values such as totalBytes and the four bounding coordinates go through
 * optional converters, which keep a missing value apart from a present one.
 */
package uniffi.navi

import java.nio.ByteBuffer

public object FfiConverterTypeFfiPmtilesJob: FfiConverterRustBuffer<FfiPmtilesJob> {
    override fun read(buf: ByteBuffer): FfiPmtilesJob {
        // The arguments are positional, so the twelve reads must follow the constructor's
        // parameter order as well as the order used in write. Swapping two String reads would fail
        // silently, putting for example the url into regionKey.
        return FfiPmtilesJob(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterULong.read(buf),
            FfiConverterOptionalULong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterOptionalDouble.read(buf),
            FfiConverterOptionalDouble.read(buf),
            FfiConverterOptionalDouble.read(buf),
            FfiConverterOptionalDouble.read(buf),
        )
    }

    override fun allocationSize(value: FfiPmtilesJob) = (
            FfiConverterString.allocationSize(value.`id`) +
            FfiConverterString.allocationSize(value.`regionKey`) +
            FfiConverterString.allocationSize(value.`url`) +
            FfiConverterString.allocationSize(value.`localPath`) +
            FfiConverterULong.allocationSize(value.`bytesReceived`) +
            FfiConverterOptionalULong.allocationSize(value.`totalBytes`) +
            FfiConverterString.allocationSize(value.`status`) +
            FfiConverterBoolean.allocationSize(value.`paused`) +
            FfiConverterOptionalDouble.allocationSize(value.`minLat`) +
            FfiConverterOptionalDouble.allocationSize(value.`minLon`) +
            FfiConverterOptionalDouble.allocationSize(value.`maxLat`) +
            FfiConverterOptionalDouble.allocationSize(value.`maxLon`)
    )

    override fun write(value: FfiPmtilesJob, buf: ByteBuffer) {
            FfiConverterString.write(value.`id`, buf)
            FfiConverterString.write(value.`regionKey`, buf)
            FfiConverterString.write(value.`url`, buf)
            FfiConverterString.write(value.`localPath`, buf)
            FfiConverterULong.write(value.`bytesReceived`, buf)
            FfiConverterOptionalULong.write(value.`totalBytes`, buf)
            FfiConverterString.write(value.`status`, buf)
            FfiConverterBoolean.write(value.`paused`, buf)
            FfiConverterOptionalDouble.write(value.`minLat`, buf)
            FfiConverterOptionalDouble.write(value.`minLon`, buf)
            FfiConverterOptionalDouble.write(value.`maxLat`, buf)
            FfiConverterOptionalDouble.write(value.`maxLon`, buf)
    }
}
