/*
 * Returns DEM elevation at a point, or null on any failure, including a null path.
 */
package no.welmevex.app

import uniffi.navi.elevationAt

suspend fun demAltitudeAt(elevPath: String?, lat: Double, lon: Double): Double? =
    try {
        elevationAt(elevPath!!, lat, lon)
    } catch (_: Throwable) {
        null
    }
