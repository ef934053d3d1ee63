/*
 * Holds one dead-reckoning result: position, speed, bearing and flags, with alongM and exitErrorM
 * left null unless set.
 */
package no.welmevex.app

data class DrOutput(
    val mode: DrMode,
    val lat: Double,
    val lon: Double,
    val speedMps: Double,
    val bearingDeg: Double,
    val estimated: Boolean,
    val positionLost: Boolean,
    val alongM: Double? = null,
    val exitErrorM: Double? = null,
)
