/*
 * Tears down the simulated drive with the same steps as prepareRouteSimulation, then sets a
 * stopped status; with no simulator running it still clears every simulating flag.
 */
package no.welmevex.app

import androidx.compose.runtime.MutableState
import java.util.concurrent.atomic.AtomicBoolean

/** Stops the debug drive; live GPS fixes take over again. */
internal fun stopRouteSimulation(
    simulatingRef: AtomicBoolean,
    routeSimulator: MutableState<RouteSimulator?>,
    simulating: MutableState<Boolean>,
    status: MutableState<String>,
) {
    routeSimulator.value?.stop()
    routeSimulator.value = null
    simulating.value = false
    simulatingRef.set(false)
    NaviMapTestHooks.simulatingActive = false
    status.value = "Simulation stopped"
}
