package no.welmevex.app

import android.content.Context

/**
 * Whether rerouting should use the MWM production planner, as decided by [MwmProductionPlanner].
 */
suspend fun rerouteOnMwm(context: Context): Boolean =
    MwmProductionPlanner.shouldUse(context)
