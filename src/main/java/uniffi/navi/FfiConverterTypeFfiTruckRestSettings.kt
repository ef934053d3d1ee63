/*
 * Serializes truck rest settings to and from a byte buffer: driving-time limits in hours as
 * doubles, break length and extension count as unsigned ints, and three flags. read,
 * allocationSize and write walk the same ten fields in one order, so adding or moving a field
 * means changing all three together.
 */
package uniffi.navi

import java.nio.ByteBuffer

public object FfiConverterTypeFfiTruckRestSettings: FfiConverterRustBuffer<FfiTruckRestSettings> {
    override fun read(buf: ByteBuffer): FfiTruckRestSettings {
        // Fields are consumed strictly in sequence from the buffer's current position, so any
        // mismatch with write shifts every later field.
        return FfiTruckRestSettings(
            mandatoryBreakAfterHours = FfiConverterDouble.read(buf),
            breakDurationMinutes = FfiConverterUInt.read(buf),
            preferSplitBreak = FfiConverterBoolean.read(buf),
            maxDailyDrivingHours = FfiConverterDouble.read(buf),
            maxDailyDrivingExtendedHours = FfiConverterDouble.read(buf),
            maxDailyExtensionsPerWeek = FfiConverterUInt.read(buf),
            maxWeeklyDrivingHours = FfiConverterDouble.read(buf),
            maxFortnightlyDrivingHours = FfiConverterDouble.read(buf),
            exceptionalExtensionArmed = FfiConverterBoolean.read(buf),
            ecoModeEnabled = FfiConverterBoolean.read(buf),
        )
    }

    /**
     * Adds up the size of each of the ten fields so the buffer can be allocated before write runs.
     */
    override fun allocationSize(value: FfiTruckRestSettings) = (
            FfiConverterDouble.allocationSize(value.mandatoryBreakAfterHours) +
            FfiConverterUInt.allocationSize(value.breakDurationMinutes) +
            FfiConverterBoolean.allocationSize(value.preferSplitBreak) +
            FfiConverterDouble.allocationSize(value.maxDailyDrivingHours) +
            FfiConverterDouble.allocationSize(value.maxDailyDrivingExtendedHours) +
            FfiConverterUInt.allocationSize(value.maxDailyExtensionsPerWeek) +
            FfiConverterDouble.allocationSize(value.maxWeeklyDrivingHours) +
            FfiConverterDouble.allocationSize(value.maxFortnightlyDrivingHours) +
            FfiConverterBoolean.allocationSize(value.exceptionalExtensionArmed) +
            FfiConverterBoolean.allocationSize(value.ecoModeEnabled)
    )

    /**
     * Mirrors read field for field; the hours fields are written as doubles, so a fractional limit
     * such as 4.5 hours is kept.
     */
    override fun write(value: FfiTruckRestSettings, buf: ByteBuffer) {
        FfiConverterDouble.write(value.mandatoryBreakAfterHours, buf)
        FfiConverterUInt.write(value.breakDurationMinutes, buf)
        FfiConverterBoolean.write(value.preferSplitBreak, buf)
        FfiConverterDouble.write(value.maxDailyDrivingHours, buf)
        FfiConverterDouble.write(value.maxDailyDrivingExtendedHours, buf)
        FfiConverterUInt.write(value.maxDailyExtensionsPerWeek, buf)
        FfiConverterDouble.write(value.maxWeeklyDrivingHours, buf)
        FfiConverterDouble.write(value.maxFortnightlyDrivingHours, buf)
        FfiConverterBoolean.write(value.exceptionalExtensionArmed, buf)
        FfiConverterBoolean.write(value.ecoModeEnabled, buf)
    }
}
