package no.welmevex.app

import uniffi.navi.TravelProfile
import uniffi.navi.loadCarRestSettings
import uniffi.navi.loadTruckRestSettings

/**
 * Hours of travel between break reminders for [profile], as the planner spaces its break stops:
 * hikers every 3 h, cyclists every 2 h, trucks by their own rest settings (4.5 h when they can't
 * be read), other motor vehicles by the saved rest settings (1–12 h, 2 h when they can't be read,
 * and 1.5 h in place of 3 h or more).
 */
fun breakIntervalHoursForProfile(dataDir: String, profile: TravelProfile): Double =
    when (profile) {
        TravelProfile.HIKING -> 3.0
        TravelProfile.BICYCLE, TravelProfile.BICYCLE_ELECTRIC -> 2.0
        TravelProfile.TRUCK, TravelProfile.TRUCK_ELECTRIC ->
            runCatching { loadTruckRestSettings(dataDir).mandatoryBreakAfterHours }.getOrNull() ?: 4.5
        else -> {
            val hours = (runCatching { loadCarRestSettings(dataDir).breakIntervalHours }.getOrNull() ?: 2.0)
                .coerceIn(1.0, 12.0)
            if (hours >= 3.0) 1.5 else hours
        }
    }
