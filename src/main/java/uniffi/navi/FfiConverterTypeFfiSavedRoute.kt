/*
 * Converts an FfiSavedRoute record to and from a byte buffer one field at a time: five strings,
 * four coordinates, two optional break coordinates and two JSON text fields. write puts out the
 * fields in the same sequence that read takes them in. allocationSize adds up the same thirteen
 * sizes so the buffer can be sized in advance.
 */
package uniffi.navi

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterTypeFfiSavedRoute: FfiConverterRustBuffer<FfiSavedRoute> {
    /**
     * The strings come first and the coordinates after, rather than grouped by place. Reading must
     * follow exactly this order, or a double would be taken from bytes that hold string data.
     */
    override fun read(buf: ByteBuffer): FfiSavedRoute {
        return FfiSavedRoute(
            id = FfiConverterString.read(buf),
            startName = FfiConverterString.read(buf),
            endName = FfiConverterString.read(buf),
            profile = FfiConverterString.read(buf),
            createdAt = FfiConverterString.read(buf),
            startLat = FfiConverterDouble.read(buf),
            startLon = FfiConverterDouble.read(buf),
            endLat = FfiConverterDouble.read(buf),
            endLon = FfiConverterDouble.read(buf),
            lastBreakLat = FfiConverterOptionalDouble.read(buf),
            lastBreakLon = FfiConverterOptionalDouble.read(buf),
            summaryJson = FfiConverterString.read(buf),
            viaJson = FfiConverterString.read(buf),
        )
    }

    /**
     * There is one term for each field that write puts out. Leaving one out would make the
     * reserved space smaller than the encoded record.
     */
    override fun allocationSize(value: FfiSavedRoute) = (
            FfiConverterString.allocationSize(value.id) +
            FfiConverterString.allocationSize(value.startName) +
            FfiConverterString.allocationSize(value.endName) +
            FfiConverterString.allocationSize(value.profile) +
            FfiConverterString.allocationSize(value.createdAt) +
            FfiConverterDouble.allocationSize(value.startLat) +
            FfiConverterDouble.allocationSize(value.startLon) +
            FfiConverterDouble.allocationSize(value.endLat) +
            FfiConverterDouble.allocationSize(value.endLon) +
            FfiConverterOptionalDouble.allocationSize(value.lastBreakLat) +
            FfiConverterOptionalDouble.allocationSize(value.lastBreakLon) +
            FfiConverterString.allocationSize(value.summaryJson) +
            FfiConverterString.allocationSize(value.viaJson)
    )

    override fun write(value: FfiSavedRoute, buf: ByteBuffer) {
        FfiConverterString.write(value.id, buf)
        FfiConverterString.write(value.startName, buf)
        FfiConverterString.write(value.endName, buf)
        FfiConverterString.write(value.profile, buf)
        FfiConverterString.write(value.createdAt, buf)
        FfiConverterDouble.write(value.startLat, buf)
        FfiConverterDouble.write(value.startLon, buf)
        FfiConverterDouble.write(value.endLat, buf)
        FfiConverterDouble.write(value.endLon, buf)
        // lastBreakLat and lastBreakLon are encoded separately, so the format allows one to be
        // null while the other is set. Nothing here keeps them paired.
        FfiConverterOptionalDouble.write(value.lastBreakLat, buf)
        FfiConverterOptionalDouble.write(value.lastBreakLon, buf)
        // summaryJson and viaJson are passed through as plain strings; their JSON content is not
        // parsed or checked here.
        FfiConverterString.write(value.summaryJson, buf)
        FfiConverterString.write(value.viaJson, buf)
    }
}
