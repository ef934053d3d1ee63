package no.welmevex.app

import android.location.Location
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import uniffi.navi.TravelProfile

/**
 * Readies a simulated drive without starting it: a running one stops, the progress tracker is
 * rebuilt on the route's samples and turns, the via counter restarts and the camera goes to the
 * route start, so a later seek or start drives from a clean state.
 */
internal fun prepareRouteSimulation(
    simulatingRef: AtomicBoolean,
    progressTrackerRef: AtomicReference<RouteProgressTracker?>,
    mwmDrapeMap: Boolean,
    scope: CoroutineScope,
    routeSamples: MutableState<List<RouteSimSample>>,
    routeSimulator: MutableState<RouteSimulator?>,
    simulating: MutableState<Boolean>,
    routeManeuvers: MutableState<List<RouteManeuver>>,
    viaPoints: MutableState<List<Waypoint>>,
    mapState: MutableState<MapRouteState>,
    profile: MutableState<TravelProfile>,
    lastViaToastIndex: MutableIntState,
    applyFixRef: AtomicReference<(Location) -> Unit>,
) {
    routeSimulator.value?.stop()
    routeSimulator.value = null
    simulating.value = false
    simulatingRef.set(false)
    NaviMapTestHooks.simulatingActive = false
    val samples = routeSamples.value
    if (samples.size < 2) return
    progressTrackerRef.set(RouteProgressTracker(samples, routeManeuvers.value))
    lastViaToastIndex.intValue = -1
    val first = samples.first()
    mapState.value = mapState.value.copy(
        cameraLat = first.lat,
        cameraLon = first.lon,
        layerEpoch = mapState.value.layerEpoch + 1,
    )
}
