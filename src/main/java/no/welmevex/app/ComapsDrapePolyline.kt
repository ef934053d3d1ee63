package no.welmevex.app

private const val TAG = "ComapsDrapeMap"

/** Overlay poll interval. */
private const val POLL_MS = 250L

/** Grace period after a follow command. */
private const val FOLLOW_CMD_GRACE_MS = 1500L

/** Default vertex cap used by [downsamplePolylineLatLon]. */
const val DRAPE_ROUTE_MAX_POINTS = 8000

/** APRS symbol keys that have their own drape icon. */
private val APRS_ATLAS_SYMBOLS = setOf("aprs_car", "aprs_digi", "aprs_house", "aprs_human")

/**
 * Returns [key] if it is one of the APRS symbols with a drape icon, otherwise null.
 * The match is exact against [APRS_ATLAS_SYMBOLS].
 */
fun aprsSymbol(key: String): String? = if (key in APRS_ATLAS_SYMBOLS) key else null

/**
 * Parses a "lat,lon;lat,lon;..." string into a flat [lon0, lat0, lon1, lat1, ...] [DoubleArray].
 *
 * Malformed parts (not exactly two ','-separated values, or a non-numeric lat/lon) are skipped.
 * Blank input returns an empty array.
 */
fun parsePolylineLatLon(encoded: String): DoubleArray {
    if (encoded.isBlank()) return DoubleArray(0)
    val out = ArrayList<Double>(256)
    for (part in encoded.split(';')) {
        val comma = part.split(',')
        // Empty parts, such as from a trailing ';', split into one element and are skipped here.
        if (comma.size != 2) continue
        val lat = comma[0].toDoubleOrNull() ?: continue
        val lon = comma[1].toDoubleOrNull() ?: continue
        out.add(lon); out.add(lat) // output is interleaved lon,lat
    }
    return out.toDoubleArray()
}

/**
 * If [pts] holds more than [maxPoints] vertices, keeps [maxPoints] vertices spread evenly along
 * the original list (endpoints preserved); otherwise returns [pts] unchanged.
 */
fun downsamplePolylineLatLon(pts: DoubleArray, maxPoints: Int = DRAPE_ROUTE_MAX_POINTS): DoubleArray {
    // Integer division drops an unpaired trailing value.
    val n = pts.size / 2
    // With maxPoints below 2, maxPoints - 1 would be zero or negative, so the input comes back
    // unchanged instead.
    if (n <= maxPoints || maxPoints < 2) return pts
    val out = DoubleArray(maxPoints * 2)
    val last = n - 1
    for (i in 0 until maxPoints) {
        // Multiplying in Long keeps i * last from overflowing Int on long inputs. Example: 10
        // vertices capped to 4 gives indices 0, 3, 6, 9.
        val idx = if (i == maxPoints - 1) last else (i.toLong() * last / (maxPoints - 1)).toInt()
        out[i * 2] = pts[idx * 2]
        out[i * 2 + 1] = pts[idx * 2 + 1]
    }
    return out
}

/** The route type for the native route track, taken from [MwmProductionPlanner.lastRouteStyle]. */
fun drapeRouteType(): Int = no.welmevex.app.MwmProductionPlanner.lastRouteStyle
