/*
 * Encodes a region acquisition decision into a byte buffer and decodes it back, handing each field
 * to the converter for its type, including the enum converter for the source kind. Both read and
 * write go through the eight fields in the same order. allocationSize returns the space write will
 * fill, and read depends on the exact sequence that write produced.
 */
package uniffi.navi

import java.nio.ByteBuffer

public object FfiConverterTypeFfiRegionAcquisitionDecision: FfiConverterRustBuffer<FfiRegionAcquisitionDecision> {
    override fun read(buf: ByteBuffer): FfiRegionAcquisitionDecision {
        // The arguments are positional. The three String reads after the source kind land in
        // regionId, reason and decisionReason only because write emits them in that order.
        // Likewise, the two optional strings map to regionGeneration and then catalogGeneration.
        return FfiRegionAcquisitionDecision(
            FfiConverterTypeFfiRegionSourceKind.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: FfiRegionAcquisitionDecision) = (
            FfiConverterTypeFfiRegionSourceKind.allocationSize(value.`source`) +
            FfiConverterString.allocationSize(value.`regionId`) +
            FfiConverterString.allocationSize(value.`reason`) +
            FfiConverterString.allocationSize(value.`decisionReason`) +
            FfiConverterBoolean.allocationSize(value.`executeLocalConvert`) +
            FfiConverterOptionalString.allocationSize(value.`regionGeneration`) +
            FfiConverterOptionalString.allocationSize(value.`catalogGeneration`) +
            FfiConverterString.allocationSize(value.`dataSource`)
    )

    override fun write(value: FfiRegionAcquisitionDecision, buf: ByteBuffer) {
            FfiConverterTypeFfiRegionSourceKind.write(value.`source`, buf)
            FfiConverterString.write(value.`regionId`, buf)
            FfiConverterString.write(value.`reason`, buf)
            FfiConverterString.write(value.`decisionReason`, buf)
            FfiConverterBoolean.write(value.`executeLocalConvert`, buf)
            FfiConverterOptionalString.write(value.`regionGeneration`, buf)
            FfiConverterOptionalString.write(value.`catalogGeneration`, buf)
            FfiConverterString.write(value.`dataSource`, buf)
    }
}
