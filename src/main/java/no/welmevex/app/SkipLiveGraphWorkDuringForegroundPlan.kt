package no.welmevex.app

/**
 * Whether the live road lookups that load the routing graph wait: they do while a route is being
 * planned in the foreground ([foregroundPlanActive]), so the planner has the graph and the CPU.
 */
fun skipLiveGraphWorkDuringForegroundPlan(foregroundPlanActive: Boolean): Boolean = foregroundPlanActive
