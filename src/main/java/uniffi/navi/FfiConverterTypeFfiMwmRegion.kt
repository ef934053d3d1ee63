/*
 * Moves an FfiMwmRegion between its Kotlin form and a byte buffer. Read, allocationSize and write
 * handle the id string, the display-name string, the list of leaf ids and the ULong byte total in
 * that same order.
 */
package uniffi.navi

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterTypeFfiMwmRegion: FfiConverterRustBuffer<FfiMwmRegion> {
    override fun read(buf: ByteBuffer): FfiMwmRegion {
        return FfiMwmRegion(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterSequenceString.read(buf),
            FfiConverterULong.read(buf),
        )
    }

    /**
     * The result depends on both string lengths and on the length of the list, so it is worked out
     * for each value.
     */
    override fun allocationSize(value: FfiMwmRegion) = (
            FfiConverterString.allocationSize(value.`id`) +
            FfiConverterString.allocationSize(value.`displayName`) +
            FfiConverterSequenceString.allocationSize(value.`leafIds`) +
            FfiConverterULong.allocationSize(value.`totalBytes`)
    )

    override fun write(value: FfiMwmRegion, buf: ByteBuffer) {
        FfiConverterString.write(value.`id`, buf)
        FfiConverterString.write(value.`displayName`, buf)
        FfiConverterSequenceString.write(value.`leafIds`, buf)
        FfiConverterULong.write(value.`totalBytes`, buf)
    }
}
