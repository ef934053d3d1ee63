/*
 * Serializes CorridorRouteResult as 24 fields placed one after another with no names or tags. The
 * fields are a route report with distance and ETA, cache and build timings, a point of interest,
 * several JSON payloads kept as strings, search statistics and toll flags. Each field goes through
 * the converter for its type, and read, allocationSize and write list the fields in one shared
 * order.
 */
package uniffi.navi

import java.nio.ByteBuffer

object FfiConverterTypeCorridorRouteResult: FfiConverterRustBuffer<CorridorRouteResult> {
    override fun read(buf: ByteBuffer): CorridorRouteResult {
        // The 24 reads are passed to the constructor by position, so their order must match both
        // the constructor's parameter order and the order write uses. If two fields of the same
        // type swap places, such as poiLat and poiLon, the record still decodes without error, but
        // each value lands in the other's field.
        return CorridorRouteResult(
            FfiConverterString.read(buf),
            FfiConverterDouble.read(buf),
            FfiConverterDouble.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterDouble.read(buf),
            FfiConverterDouble.read(buf),
            FfiConverterString.read(buf),
            FfiConverterDouble.read(buf),
            FfiConverterDouble.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterDouble.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterULong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    /**
     * The total is the sum of every field's size. The string fields, including the JSON ones, make
     * it depend on content, so it must be computed for each value before writing.
     */
    override fun allocationSize(value: CorridorRouteResult) = (
            FfiConverterString.allocationSize(value.`report`) +
            FfiConverterDouble.allocationSize(value.`distanceKm`) +
            FfiConverterDouble.allocationSize(value.`etaMinutes`) +
            FfiConverterBoolean.allocationSize(value.`cacheHit`) +
            FfiConverterDouble.allocationSize(value.`coldBuildS`) +
            FfiConverterDouble.allocationSize(value.`warmLoadS`) +
            FfiConverterString.allocationSize(value.`routePolyline`) +
            FfiConverterDouble.allocationSize(value.`poiLat`) +
            FfiConverterDouble.allocationSize(value.`poiLon`) +
            FfiConverterString.allocationSize(value.`poiName`) +
            FfiConverterString.allocationSize(value.`poiIconKey`) +
            FfiConverterString.allocationSize(value.`breakPoisJson`) +
            FfiConverterString.allocationSize(value.`daysJson`) +
            FfiConverterString.allocationSize(value.`simSamplesJson`) +
            FfiConverterString.allocationSize(value.`maneuversJson`) +
            FfiConverterDouble.allocationSize(value.`priorityPathSharePct`) +
            FfiConverterString.allocationSize(value.`routeSegmentsJson`) +
            FfiConverterString.allocationSize(value.`offTrailAdvisory`) +
            FfiConverterString.allocationSize(value.`tollPolicy`) +
            FfiConverterString.allocationSize(value.`padAttemptsJson`) +
            FfiConverterULong.allocationSize(value.`searchExpansions`) +
            FfiConverterString.allocationSize(value.`searchTerminateReason`) +
            FfiConverterBoolean.allocationSize(value.`tollAvoidanceIncomplete`) +
            FfiConverterBoolean.allocationSize(value.`routeUsesTolls`)
    )

    /**
     * Writes in exactly the order read consumes. Adding, removing or moving a field means changing
     * read, allocationSize and write together; otherwise every later field decodes from the wrong
     * offset.
     */
    override fun write(value: CorridorRouteResult, buf: ByteBuffer) {
        FfiConverterString.write(value.`report`, buf)
        FfiConverterDouble.write(value.`distanceKm`, buf)
        FfiConverterDouble.write(value.`etaMinutes`, buf)
        FfiConverterBoolean.write(value.`cacheHit`, buf)
        FfiConverterDouble.write(value.`coldBuildS`, buf)
        FfiConverterDouble.write(value.`warmLoadS`, buf)
        FfiConverterString.write(value.`routePolyline`, buf)
        FfiConverterDouble.write(value.`poiLat`, buf)
        FfiConverterDouble.write(value.`poiLon`, buf)
        FfiConverterString.write(value.`poiName`, buf)
        FfiConverterString.write(value.`poiIconKey`, buf)
        // The fields named for JSON are plain strings to this converter, and nothing here parses
        // or checks their contents.
        FfiConverterString.write(value.`breakPoisJson`, buf)
        FfiConverterString.write(value.`daysJson`, buf)
        FfiConverterString.write(value.`simSamplesJson`, buf)
        FfiConverterString.write(value.`maneuversJson`, buf)
        FfiConverterDouble.write(value.`priorityPathSharePct`, buf)
        FfiConverterString.write(value.`routeSegmentsJson`, buf)
        FfiConverterString.write(value.`offTrailAdvisory`, buf)
        FfiConverterString.write(value.`tollPolicy`, buf)
        FfiConverterString.write(value.`padAttemptsJson`, buf)
        // searchExpansions is the only unsigned long in the record, and it sits between the
        // padAttemptsJson and searchTerminateReason strings.
        FfiConverterULong.write(value.`searchExpansions`, buf)
        FfiConverterString.write(value.`searchTerminateReason`, buf)
        FfiConverterBoolean.write(value.`tollAvoidanceIncomplete`, buf)
        FfiConverterBoolean.write(value.`routeUsesTolls`, buf)
    }
}
