package no.welmevex.app

/** A plain latitude/longitude pair in degrees, as the screen keeps route and GPX points. */
data class LatLon(val lat: Double, val lon: Double)
