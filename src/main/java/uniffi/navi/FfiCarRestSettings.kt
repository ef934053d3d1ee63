/*
 * Holds mutable car rest settings, with the break interval and maximum hours as Double and the
 * rest minutes as UInt.
 */
package uniffi.navi

data class FfiCarRestSettings(
    var breakIntervalHours: kotlin.Double,
    var restDurationMinutes: kotlin.UInt,
    var ecoModeEnabled: kotlin.Boolean,
    var maxHours: kotlin.Double,
) {
    companion object
}
