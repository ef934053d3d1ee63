package no.welmevex.app

import android.content.Context
import android.util.Log
import java.util.concurrent.atomic.AtomicReference

/**
 * Long trips: the map regions a trip passes through, in trip order, each installed in turn
 * on a background thread ([LongTripMwmSupport.ensureInstalled]). [currentPlan] feeds the
 * readiness panel and the "k/n" progress marks.
 */
object LongTripCoordinator {
    private const val TAG = "LongTrip"

    enum class State { Queued, Downloading, Installed, Indexing, Indexed, BuildingRoutes, Failed }

    data class Plan(val regionsInOrder: List<String>, val states: Map<String, State>)

    private val plan = AtomicReference<Plan?>(null)

    fun currentPlan(): Plan? = plan.get()

    private fun setState(region: String, state: State) {
        plan.updateAndGet { p -> p?.copy(states = p.states + (region to state)) }
    }

    /** Regions along [wps] (sampled every ~0.2°), in order. */
    private fun regionsAlong(wps: List<Pair<Double, Double>>): List<String> {
        val points = wps.zipWithNext().flatMap { (a, b) ->
            val steps = (maxOf(Math.abs(b.first - a.first), Math.abs(b.second - a.second)) / 0.2).toInt().coerceIn(1, 200)
            (0 until steps).map { i -> Pair(a.first + (b.first - a.first) * i / steps, a.second + (b.second - a.second) * i / steps) }
        } + wps.takeLast(1)
        return points.mapNotNull { RegionCoverage.suggestGeofabrikPath(it.first, it.second) }.distinct()
    }

    fun enable(context: Context, wps: List<Pair<Double, Double>>): String {
        val regions = regionsAlong(wps)
        if (regions.isEmpty()) return "Long trip: no map region found along the route."
        plan.set(Plan(regions, regions.associateWith { State.Queued }))
        val app = context.applicationContext
        Thread({
            for (r in regions) {
                setState(r, State.Downloading)
                val ok = runCatching { LongTripMwmSupport.ensureInstalled(app, r) }.getOrDefault(false)
                setState(r, if (ok) State.Installed else State.Failed)
                Log.i(TAG, "region $r ok=$ok")
            }
        }, "LongTrip").apply { isDaemon = true }.start()
        return "Long trip: preparing ${regions.size} regions: " + regions.joinToString(", ") { RegionCoverage.displayName(it) }
    }

    /** Marks plan regions whose maps are installed; true when every region of the plan is ready. */
    suspend fun reconcileMwmReady(context: Context): Boolean {
        val p = currentPlan() ?: return true
        for (r in p.regionsInOrder) {
            val leaves = LongTripMwmSupport.resolveLeafIds(context, r) ?: continue
            if (p.states[r] != State.Indexed && LongTripMwmSupport.leavesInstalled(context, leaves)) setState(r, State.Installed)
        }
        return currentPlan()?.states?.values?.all { it == State.Installed || it == State.Indexed } ?: true
    }
}
