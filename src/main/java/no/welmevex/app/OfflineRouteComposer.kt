package no.welmevex.app

import android.content.Context
import uniffi.navi.CorridorRouteResult
import uniffi.navi.TravelProfile

/**
 * The last step of an offline MWM plan, on every return path of [MwmProductionPlanner.plan]:
 * when the plan asked for named routes (official networks or pilgrim paths), the result is
 * annotated with how much of it follows them, from the map leaves the plan crossed.
 */
object OfflineRouteComposer {
    fun finishCorridorPlan(
        context: Context,
        result: CorridorRouteResult,
        preferPilgrimRoutes: Boolean,
        preferOfficialNetworks: Boolean,
        applyNamedRouteStubs: Boolean,
        visitedLeaves: LinkedHashSet<String>,
        actualProfile: TravelProfile,
    ): CorridorRouteResult =
        MwmProductionPlanner.planFinish(
            rideStyle = applyNamedRouteStubs,
            bicycleCommute = preferOfficialNetworks,
            bicycleWetlandAvoid = preferPilgrimRoutes,
            context = context,
            avoidRegionMwmIds = visitedLeaves,
            profile = actualProfile,
            result = result,
        )
}
