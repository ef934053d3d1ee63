package no.welmevex.app

import java.util.Locale
import kotlin.math.roundToInt

/**
 * The HUD's break line ("Break in 45 min", or as distance "Break in 60 km"), or null when no
 * route is active, reminders are off or nothing is due. The distance assumes
 * [BREAK_DISTANCE_SPEED_KMH] and follows the unit convention.
 */
fun formatBreakHudLine(
    routeActive: Boolean,
    remindersEnabled: Boolean,
    minutesToBreak: Double?,
    asDistance: Boolean,
    unitSystem: UnitSystem,
): String? {
    if (!routeActive || !remindersEnabled) return null
    val minutes = minutesToBreak?.takeIf { it.isFinite() } ?: return null
    if (minutes <= 0.0) return "Time for a break"
    if (!asDistance) return "Break in ${minutes.roundToInt()} min"
    val km = minutes / 60.0 * BREAK_DISTANCE_SPEED_KMH
    return when (unitSystem) {
        UnitSystem.METRIC -> "Break in ${km.roundToInt()} km"
        UnitSystem.UK, UnitSystem.US -> String.format(Locale.US, "Break in %d mi", (km / 1.609344).roundToInt())
    }
}

const val BREAK_DISTANCE_SPEED_KMH = 80.0
