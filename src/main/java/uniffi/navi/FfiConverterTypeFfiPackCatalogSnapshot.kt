/*
 * Reads and writes FfiPackCatalogSnapshot as a data-source string, then a list of ready region
 * ids, then three optional strings, keeping that order across read, allocationSize and write.
 */
package uniffi.navi

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterTypeFfiPackCatalogSnapshot: FfiConverterRustBuffer<FfiPackCatalogSnapshot> {
    /**
     * The last three fields use the same converter, so swapping two of them would still decode
     * without error but would put values in the wrong fields. Their order here must match write.
     */
    override fun read(buf: ByteBuffer): FfiPackCatalogSnapshot {
        return FfiPackCatalogSnapshot(
            FfiConverterString.read(buf),
            FfiConverterSequenceString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
        )
    }

    override fun allocationSize(value: FfiPackCatalogSnapshot) = (
            FfiConverterString.allocationSize(value.`dataSource`) +
            FfiConverterSequenceString.allocationSize(value.`readyRegionIds`) +
            FfiConverterOptionalString.allocationSize(value.`catalogGeneration`) +
            FfiConverterOptionalString.allocationSize(value.`servedFrom`) +
            FfiConverterOptionalString.allocationSize(value.`unreachableReason`)
    )

    override fun write(value: FfiPackCatalogSnapshot, buf: ByteBuffer) {
        FfiConverterString.write(value.`dataSource`, buf)
        FfiConverterSequenceString.write(value.`readyRegionIds`, buf)
        FfiConverterOptionalString.write(value.`catalogGeneration`, buf)
        FfiConverterOptionalString.write(value.`servedFrom`, buf)
        FfiConverterOptionalString.write(value.`unreachableReason`, buf)
    }
}
