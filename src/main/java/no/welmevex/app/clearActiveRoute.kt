/*
 * Resets all route-guidance state the screen holds to its no-route values in one call. The Compose
 * states and their atomic counterparts (simulatingRef, progressTrackerRef) are cleared together,
 * along with the test hooks' copies. The camping plugin's navigation context is emptied too, and
 * the status line gets the caller's message last.
 */
package no.welmevex.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import uniffi.navi.campingPluginSetNavContext

/**
 * Ends guidance on the active route: the simulation stops, the tracker, samples, turns and the
 * route line go (the camping plugin's too), the HUD's turn, ETA and break values and the turn preview are cleared, and
 * [message] becomes the status.
 */
internal fun clearActiveRoute(
    simulatingRef: AtomicBoolean,
    progressTrackerRef: AtomicReference<RouteProgressTracker?>,
    routeSimulator: MutableState<RouteSimulator?>,
    simulating: MutableState<Boolean>,
    routeSamples: MutableState<List<RouteSimSample>>,
    routeManeuvers: MutableState<List<RouteManeuver>>,
    packManeuversJson: MutableState<String?>,
    packSimSamplesJson: MutableState<String?>,
    lastViaToastIndex: MutableIntState,
    mapState: MutableState<MapRouteState>,
    driveHud: MutableState<DriveHudState>,
    approachGuidance: MutableState<ApproachGuidanceState?>,
    graphFerryEdges: MutableState<Int>,
    routePlanStats: MutableState<RoutePlanStats?>,
    status: MutableState<String>,
    message: String,
) {
    // The simulator is stopped before its reference is dropped, since once nulled it could no
    // longer be stopped.
    routeSimulator.value?.stop()
    routeSimulator.value = null
    simulating.value = false
    simulatingRef.set(false)
    NaviMapTestHooks.simulatingActive = false
    progressTrackerRef.set(null)
    routeSamples.value = emptyList()
    routeManeuvers.value = emptyList()
    packManeuversJson.value = null
    packSimSamplesJson.value = null
    // The empty JSON array clears the plugin's route; any failure is swallowed so the remaining
    // reset still runs.
    runCatching { campingPluginSetNavContext("[]", null, null, null, false) }
    lastViaToastIndex.intValue = -1
    // layerEpoch goes up by one so the map treats the emptied polyline, segments and POIs as a new
    // layer set; the start, end and via points are kept.
    mapState.value = mapState.value.copy(
        polyline = "",
        routeSegmentsJson = "",
        poiLat = 0.0,
        poiLon = 0.0,
        poiName = "",
        breakPois = emptyList(),
        layerEpoch = mapState.value.layerEpoch + 1,
    )
    // Only the route-derived HUD fields are nulled; units, rotation mode and other settings keep
    // their values.
    driveHud.value = driveHud.value.copy(distanceToTurnKm = null, tripEtaMinutes = null, minutesToBreak = null)
    approachGuidance.value = null
    graphFerryEdges.value = 0
    routePlanStats.value = null
    NaviMapTestHooks.lastRoutePolyline = ""
    status.value = message
}
