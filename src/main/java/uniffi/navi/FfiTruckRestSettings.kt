/*
 * Holds truck rest rules as one mutable record: driving-hour caps per day, week and fortnight,
 * break length and timing, extension allowances and mode flags, with no checks on the values.
 */
package uniffi.navi

public data class FfiTruckRestSettings (
    public var `mandatoryBreakAfterHours`: kotlin.Double, 
    public var `breakDurationMinutes`: kotlin.UInt, 
    public var `preferSplitBreak`: kotlin.Boolean, 
    public var `maxDailyDrivingHours`: kotlin.Double, 
    public var `maxDailyDrivingExtendedHours`: kotlin.Double, 
    public var `maxDailyExtensionsPerWeek`: kotlin.UInt, 
    public var `maxWeeklyDrivingHours`: kotlin.Double, 
    public var `maxFortnightlyDrivingHours`: kotlin.Double, 
    public var `exceptionalExtensionArmed`: kotlin.Boolean, 
    public var `ecoModeEnabled`: kotlin.Boolean, 
) {
    /**
     * The empty companion object lets extension functions be attached to the type itself.
     */
    public companion object
}
