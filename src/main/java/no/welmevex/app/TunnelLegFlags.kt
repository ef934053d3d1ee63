/*
 * Immutable value bundling a profile, four avoid switches, an optimize mode, a wetland flag, a
 * turn locale and a vehicle key.
 */
package no.welmevex.app

data class TunnelLegFlags(
    val profile: String,
    val avoidToll: Boolean,
    val avoidMotorway: Boolean,
    val avoidFerry: Boolean,
    val avoidDirty: Boolean,
    val optimize: String,
    val wetlandHook: Boolean,
    val turnsLocale: String,
    val vehicleKey: String,
)
