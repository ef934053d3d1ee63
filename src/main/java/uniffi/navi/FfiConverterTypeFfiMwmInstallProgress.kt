/*
 * Serializes an FfiMwmInstallProgress record and rebuilds it from bytes. Read, allocationSize and
 * write all walk the same nine fields in one fixed order: three Booleans, an optional error
 * string, a version string, three UInt counters and a final Boolean. A field read out of order
 * would shift every field after it, so changing one method needs the same change in the other two.
 */
package uniffi.navi

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterTypeFfiMwmInstallProgress: FfiConverterRustBuffer<FfiMwmInstallProgress> {
    /**
     * The constructor arguments are positional, so their order must match both the constructor's
     * parameter order and the order that write emits.
     */
    override fun read(buf: ByteBuffer): FfiMwmInstallProgress {
        return FfiMwmInstallProgress(
            FfiConverterBoolean.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterUInt.read(buf),
            FfiConverterUInt.read(buf),
            FfiConverterUInt.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    /**
     * The two strings make this size depend on their encoded lengths, while the Booleans and
     * counters each add a fixed amount.
     */
    override fun allocationSize(value: FfiMwmInstallProgress) = (
            FfiConverterBoolean.allocationSize(value.`running`) +
            FfiConverterBoolean.allocationSize(value.`finished`) +
            FfiConverterBoolean.allocationSize(value.`ok`) +
            FfiConverterOptionalString.allocationSize(value.`error`) +
            FfiConverterString.allocationSize(value.`version`) +
            FfiConverterUInt.allocationSize(value.`downloadedLeaves`) +
            FfiConverterUInt.allocationSize(value.`alreadyInstalledLeaves`) +
            FfiConverterUInt.allocationSize(value.`sidecarsInstalled`) +
            FfiConverterBoolean.allocationSize(value.`activatedNewRelease`)
    )

    override fun write(value: FfiMwmInstallProgress, buf: ByteBuffer) {
        FfiConverterBoolean.write(value.`running`, buf)
        FfiConverterBoolean.write(value.`finished`, buf)
        FfiConverterBoolean.write(value.`ok`, buf)
        FfiConverterOptionalString.write(value.`error`, buf)
        FfiConverterString.write(value.`version`, buf)
        FfiConverterUInt.write(value.`downloadedLeaves`, buf)
        FfiConverterUInt.write(value.`alreadyInstalledLeaves`, buf)
        FfiConverterUInt.write(value.`sidecarsInstalled`, buf)
        FfiConverterBoolean.write(value.`activatedNewRelease`, buf)
    }
}
