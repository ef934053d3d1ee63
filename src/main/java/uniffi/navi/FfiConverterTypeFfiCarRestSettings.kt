/*
 * Serializes FfiCarRestSettings as a double, an unsigned int, a boolean and a double, in that
 * order, passing each field to the converter for its type. read, allocationSize and write must
 * share that order.
 */
package uniffi.navi

import java.nio.ByteBuffer

object FfiConverterTypeFfiCarRestSettings: FfiConverterRustBuffer<FfiCarRestSettings> {
    override fun read(buf: ByteBuffer): FfiCarRestSettings {
        return FfiCarRestSettings(
            FfiConverterDouble.read(buf),
            FfiConverterUInt.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterDouble.read(buf),
        )
    }

    /**
     * There are no strings or optional fields here, so the total is the sum of four fixed field
     * sizes, whatever the values are.
     */
    override fun allocationSize(value: FfiCarRestSettings) = (
            FfiConverterDouble.allocationSize(value.`breakIntervalHours`) +
            FfiConverterUInt.allocationSize(value.`restDurationMinutes`) +
            FfiConverterBoolean.allocationSize(value.`ecoModeEnabled`) +
            FfiConverterDouble.allocationSize(value.`maxHours`)
    )

    override fun write(value: FfiCarRestSettings, buf: ByteBuffer) {
        FfiConverterDouble.write(value.`breakIntervalHours`, buf)
        FfiConverterUInt.write(value.`restDurationMinutes`, buf)
        FfiConverterBoolean.write(value.`ecoModeEnabled`, buf)
        FfiConverterDouble.write(value.`maxHours`, buf)
    }
}
