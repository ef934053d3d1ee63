package no.welmevex.app

/**
 * One sample along a planned route, as the native side writes it in simSamplesJson: position,
 * cumulative distance from the start in metres, the speed to drive there, the road class and
 * whether a speed limit is posted. The simulator, dead reckoning and the POI look-ahead walk these.
 */
data class RouteSimSample(
    val lat: Double,
    val lon: Double,
    val cumM: Double,
    val speedKmh: Double,
    val highway: String?,
    val maxspeedPosted: Boolean,
    /** The sample lies in a tunnel, where dead reckoning carries the position on. */
    val isTunnel: Boolean = false,
)
