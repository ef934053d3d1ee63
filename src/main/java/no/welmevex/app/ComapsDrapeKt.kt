@file:JvmName("ComapsDrapeKt")

package no.welmevex.app

/**
 * Pure drape day/night policy.
 *
 * • [DrapeDayNight.SYSTEM] follows the OS uiMode (dark theme → night).
 * • [DrapeDayNight.AUTO_SUN] follows the sun at the GPS position through
 *   [isDayAt]. Without a GPS fix (lat and lon both 0.0) an hour-of-day
 *   fallback is used instead.
 */
fun resolveDrapeNight(
    mode: DrapeDayNight,
    systemNight: Boolean,
    gpsLat: Double,
    gpsLon: Double,
    utcSeconds: Long,
    isDayAt: (Double, Double, Long) -> Boolean,
    hourOfDay: Int,
): Boolean = when (mode) {
    DrapeDayNight.SYSTEM -> systemNight
    DrapeDayNight.AUTO_SUN -> {
        // (0.0, 0.0) always means no fix, even for a real position there. The fallback treats
        // hours 0–6 and 18–23 as night, so hour 6 is night and hour 7 is day.
        if (gpsLat == 0.0 && gpsLon == 0.0) {
            hourOfDay <= 6 || hourOfDay >= 18
        } else {
            !isDayAt(gpsLat, gpsLon, utcSeconds)
        }
    }
}
