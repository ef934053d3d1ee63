/*
 * Converts FfiMwmRegionList to and from bytes: an ok flag, an optional error, a version string and
 * a list of regions. FfiConverterSequenceTypeFfiMwmRegion encodes each region in the list, so the
 * per-region layout sits inside this one. Read, allocationSize and write share the order of the
 * four fields.
 */
package uniffi.navi

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterTypeFfiMwmRegionList: FfiConverterRustBuffer<FfiMwmRegionList> {
    override fun read(buf: ByteBuffer): FfiMwmRegionList {
        return FfiMwmRegionList(
            FfiConverterBoolean.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterSequenceTypeFfiMwmRegion.read(buf),
        )
    }

    override fun allocationSize(value: FfiMwmRegionList) = (
            FfiConverterBoolean.allocationSize(value.`ok`) +
            FfiConverterOptionalString.allocationSize(value.`error`) +
            FfiConverterString.allocationSize(value.`version`) +
            FfiConverterSequenceTypeFfiMwmRegion.allocationSize(value.`regions`)
    )

    override fun write(value: FfiMwmRegionList, buf: ByteBuffer) {
        FfiConverterBoolean.write(value.`ok`, buf)
        FfiConverterOptionalString.write(value.`error`, buf)
        FfiConverterString.write(value.`version`, buf)
        FfiConverterSequenceTypeFfiMwmRegion.write(value.`regions`, buf)
    }
}
