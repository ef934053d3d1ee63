package no.welmevex.app

/** Minutes left before the next break is due; negative once it is overdue. */
fun minutesUntilNextBreak(intervalHours: Double, hoursSinceBreak: Double): Double =
    (intervalHours - hoursSinceBreak) * 60.0
