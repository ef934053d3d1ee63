/*
 * Converts one FfiSearchHit to and from a byte buffer, one field at a time in a fixed order shared
 * by read, write and allocationSize. Most fields go through the basic string, double and optional
 * converters. kind goes through FfiConverterTypeFfiSearchHitKind, and mergedSources goes through a
 * string-list converter.
 */
package uniffi.navi

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterTypeFfiSearchHit: FfiConverterRustBuffer<FfiSearchHit> {
    /**
     * The three doubles lat, lon and distanceM sit between featureType and kind. Reading must take
     * them in exactly this order to stay in step with write.
     */
    override fun read(buf: ByteBuffer): FfiSearchHit {
        return FfiSearchHit(
            name = FfiConverterString.read(buf),
            address = FfiConverterString.read(buf),
            featureType = FfiConverterString.read(buf),
            lat = FfiConverterDouble.read(buf),
            lon = FfiConverterDouble.read(buf),
            distanceM = FfiConverterDouble.read(buf),
            kind = FfiConverterTypeFfiSearchHitKind.read(buf),
            source = FfiConverterString.read(buf),
            mergedSources = FfiConverterSequenceString.read(buf),
            categoryKey = FfiConverterOptionalString.read(buf),
            featureId = FfiConverterOptionalUInt.read(buf),
            mwmName = FfiConverterOptionalString.read(buf),
        )
    }

    /**
     * kind adds a fixed 4 from its enum converter; every other term comes from the converter that
     * writes that field.
     */
    override fun allocationSize(value: FfiSearchHit) = (
            FfiConverterString.allocationSize(value.name) +
            FfiConverterString.allocationSize(value.address) +
            FfiConverterString.allocationSize(value.featureType) +
            FfiConverterDouble.allocationSize(value.lat) +
            FfiConverterDouble.allocationSize(value.lon) +
            FfiConverterDouble.allocationSize(value.distanceM) +
            FfiConverterTypeFfiSearchHitKind.allocationSize(value.kind) +
            FfiConverterString.allocationSize(value.source) +
            FfiConverterSequenceString.allocationSize(value.mergedSources) +
            FfiConverterOptionalString.allocationSize(value.categoryKey) +
            FfiConverterOptionalUInt.allocationSize(value.featureId) +
            FfiConverterOptionalString.allocationSize(value.mwmName)
    )

    override fun write(value: FfiSearchHit, buf: ByteBuffer) {
        FfiConverterString.write(value.name, buf)
        FfiConverterString.write(value.address, buf)
        FfiConverterString.write(value.featureType, buf)
        FfiConverterDouble.write(value.lat, buf)
        FfiConverterDouble.write(value.lon, buf)
        FfiConverterDouble.write(value.distanceM, buf)
        // The enum is stored as its ordinal plus one, not by name, so reordering the constants of
        // FfiSearchHitKind changes what stored bytes mean.
        FfiConverterTypeFfiSearchHitKind.write(value.kind, buf)
        FfiConverterString.write(value.source, buf)
        FfiConverterSequenceString.write(value.mergedSources, buf)
        FfiConverterOptionalString.write(value.categoryKey, buf)
        // The last three fields are all optional and each is encoded separately, so any of them
        // can be null on its own.
        FfiConverterOptionalUInt.write(value.featureId, buf)
        FfiConverterOptionalString.write(value.mwmName, buf)
    }
}
