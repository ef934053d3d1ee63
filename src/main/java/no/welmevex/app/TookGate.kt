package no.welmevex.app

import uniffi.navi.cancelInFlightPlan

/** Tar rutegaten; en pågående planlegging kanselleres ved erstatning. */
private fun tookGate(): Boolean {
    return RoutePlanGate.tryBeginOrReplace(::cancelRouteWork)
}

private fun cancelRouteWork() {
    // Cancels both the in-flight plan and the MwmProductionPlanner work.
    cancelInFlightPlan()
    MwmProductionPlanner.cancel()
}
