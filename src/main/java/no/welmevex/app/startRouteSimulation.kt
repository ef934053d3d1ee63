package no.welmevex.app

import android.content.Context
import android.location.Location
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope

/**
 * Starts the debug drive along the active route's samples: any running drive is stopped, the
 * progress tracker is set up when none is, and each simulated fix goes through the screen's fix
 * handler ([applyFixRef]) like a GPS fix. The simulating flags clear when the drive ends, and
 * the status says when it reached the route's end.
 */
internal fun startRouteSimulation(
    progressTrackerRef: AtomicReference<RouteProgressTracker?>,
    simulatingRef: AtomicBoolean,
    mwmDrapeMap: Boolean,
    scope: CoroutineScope,
    routeSamples: MutableState<List<RouteSimSample>>,
    status: MutableState<String>,
    routeSimulator: MutableState<RouteSimulator?>,
    lastViaToastIndex: MutableIntState,
    simulating: MutableState<Boolean>,
    applyFixRef: AtomicReference<(Location) -> Unit>,
    context: Context,
) {
    val samples = routeSamples.value
    if (samples.size < 2) {
        status.value = "No route to simulate"
        return
    }
    routeSimulator.value?.stop()
    if (progressTrackerRef.get() == null) {
        progressTrackerRef.set(RouteProgressTracker(samples))
    }
    lastViaToastIndex.intValue = -1
    NaviMapTestHooks.clearDebugGpsInject()
    val sim = RouteSimulator(
        scope = scope,
        samples = samples,
        onFix = { applyFixRef.get().invoke(it) },
        onSimulatedSample = { s -> NaviMapTestHooks.lastSimSpeedKmh = s.speedKmh },
        onFinished = {
            // A drive that reached the route's end says so; a stopped one was cleared already.
            if (simulating.value) status.value = context.getString(R.string.status_simulation_finished)
            simulating.value = false
            simulatingRef.set(false)
            NaviMapTestHooks.simulatingActive = false
        },
        intervalMs = simFixIntervalMs(mwmDrapeMap),
    )
    routeSimulator.value = sim
    simulating.value = true
    simulatingRef.set(true)
    NaviMapTestHooks.simulatingActive = true
    status.value = "Simulating route"
    sim.start()
}
