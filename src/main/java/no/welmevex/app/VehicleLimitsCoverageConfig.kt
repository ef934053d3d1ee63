package no.welmevex.app

import android.content.Context

/**
 * Global masse-dekning-grense for å flagge leaves som er under denne andelen.
 * Per-leaf-andelen selv leses via [VehicleLimitsCoverageStore]. Default 0.9 (90 %).
 */
object VehicleLimitsCoverageConfig {
    const val PREFS = "navi_vehicle_limits_coverage"
    const val KEY_THRESHOLD = "match_rate_threshold"
    const val DEFAULT_THRESHOLD: Double = 0.9

    /**
     * Stored as a Float, so 0.9 reads back as about 0.8999999762; clamped to 0..1 here and on
     * write, so out-of-range values never escape.
     */
    fun threshold(context: Context): Double =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getFloat(KEY_THRESHOLD, DEFAULT_THRESHOLD.toFloat())
            .toDouble()
            .coerceIn(0.0, 1.0)

    fun setThreshold(context: Context, value: Double) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putFloat(KEY_THRESHOLD, value.toFloat().coerceIn(0f, 1f))
            .apply()
    }
}
