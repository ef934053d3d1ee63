package no.welmevex.app

// Overspeed check for the HUD speed badge. It only reads the already-extracted speed, limit
// and accuracy values.
//
// The tolerance above the posted limit is the largest of a fraction of the limit, the
// reported speed accuracy, and a fixed minimum margin.
internal object OverspeedHud {
    const val MARGIN_KMH = 3.0
    const val LIMIT_FRACTION = 0.05

    fun effectiveMarginKmh(limitKmh: Double, speedAccuracyKmh: Double? = null): Double {
        val safeLimit = limitKmh.takeIf { it.isFinite() && it > 0 } ?: return MARGIN_KMH
        val safeAccuracy = speedAccuracyKmh?.takeIf { it.isFinite() && it > 0 } ?: 0.0
        val limitMargin = safeLimit * LIMIT_FRACTION
        // Below a 60 km/h limit the fixed 3.0 wins, e.g. limit 50 gives 2.5, so 3.0.
        return maxOf(limitMargin, safeAccuracy, MARGIN_KMH)
    }

    fun isOverspeed(speedKmh: Double?, limitKmh: Double?, speedAccuracyKmh: Double? = null): Boolean {
        // Missing or invalid input never shows overspeed.
        if (speedKmh == null || !speedKmh.isFinite() || limitKmh == null) return false
        if (!limitKmh.isFinite() || limitKmh <= 0) return false
        // Strictly greater: at limit 100 with no accuracy the margin is 5, so 105 is not flagged
        // but 105.1 is.
        return speedKmh - limitKmh > effectiveMarginKmh(limitKmh, speedAccuracyKmh)
    }
}
