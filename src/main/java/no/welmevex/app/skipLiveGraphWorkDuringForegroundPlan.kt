package no.welmevex.app

/** Live graph lookups wait while a foreground route plan holds the graph. */
fun skipLiveGraphWorkDuringForegroundPlan(foregroundPlanActive: Boolean): Boolean = foregroundPlanActive
