package no.welmevex.app

import android.content.Context
import android.location.Location
import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import uniffi.navi.TravelProfile
import uniffi.navi.liveHazardConeSpeedCameraWarningJson

/**
 * The location loop's work for each fix, whether from the GPS, an injected debug fix or the route
 * simulator (all arrive through the screen's applyFixRef): the position goes onto the map, and
 * while a route is active the progress tracker places it on the route, the HUD gets the next
 * turn, its distance and the ETA for what is left, and the off-route coordinator decides on a
 * reroute (on foot the off-trail prompt asks first). Off the main thread it then looks up the
 * posted speed limit, the street and a speed camera in the cone ahead (only with the driver's
 * opt-in, MapHudPrefs.loadSpeedCameraOptIn; the region's hazards are loaded again when it
 * changes), and hands the HUD the held limit, overspeed and the camera warning, which the
 * cluster gets too.
 */
internal class DriveGuidanceLoop(
    private val context: Context,
    private val scope: CoroutineScope,
    private val dataDir: File,
    private val progressTrackerRef: AtomicReference<RouteProgressTracker?>,
    private val routeNotJoinedRef: AtomicBoolean,
    private val offRouteCoordinator: OffRouteCoordinator,
    private val mapState: MutableState<MapRouteState>,
    private val routePlanStats: MutableState<RoutePlanStats?>,
    private val driveHud: MutableState<DriveHudState>,
    private val approachGuidance: MutableState<ApproachGuidanceState?>,
    private val cameraWarning: MutableState<RoadSignWarningState>,
    private val profile: MutableState<TravelProfile>,
    private val showHikingReroutePrompt: MutableState<Boolean>,
    private val recalculatingRoute: MutableState<Boolean>,
) {
    private val speedLimitHold = SpeedLimitHold()
    private val cameraHold = RoadSignWarningHold()

    /** The region file and opt-in the live hazards were last loaded for. */
    @Volatile
    private var hazardsKey: String? = null

    fun onFix(loc: Location) {
        val lat = loc.latitude
        val lon = loc.longitude
        mapState.value = mapState.value.copy(gpsLat = lat, gpsLon = lon)
        val speedKmh = if (loc.hasSpeed()) loc.speed * 3.6 else null
        val heading = if (loc.hasBearing()) loc.bearing.toDouble() else null
        if (heading != null) driveHud.value = driveHud.value.copy(courseDeg = heading)
        val tracker = progressTrackerRef.get()
        if (tracker == null) {
            driveHud.value = driveHud.value.copy(currentSpeedKmh = speedKmh)
            return
        }
        val snap = tracker.update(lat, lon)
        // Until the first fix on the route (driving to its start), being off it is no reason to
        // reroute.
        if (!snap.offRoute) routeNotJoinedRef.set(false)
        val stats = routePlanStats.value
        val etaMinutes =
            stats?.takeIf { it.distanceKm > 0.0 }?.let { it.etaMinutes * snap.remainingM / (it.distanceKm * 1000.0) }
        driveHud.value = driveHud.value.copy(
            distanceToTurnKm = snap.distanceToManeuverM?.div(1000.0),
            tripEtaMinutes = etaMinutes ?: driveHud.value.tripEtaMinutes,
            currentSpeedKmh = speedKmh,
        )
        val next = snap.nextManeuver
        approachGuidance.value = ApproachGuidanceState(
            active = next != null,
            distanceM = snap.distanceToManeuverM ?: Double.POSITIVE_INFINITY,
            iconKey = next?.iconKey ?: "nav_straight",
            nextStreet = next?.street?.ifBlank { null },
            roundaboutExit = next?.roundaboutExit,
            unitSystem = driveHud.value.unitSystem,
            offRoute = snap.offRoute,
        )
        if (!routeNotJoinedRef.get() && !recalculatingRoute.value &&
            offRouteCoordinator.onSnapshot(snap) == OffRouteCoordinator.ACTION_REROUTE
        ) {
            Log.i(TAG, "off route ${snap.crossTrackM.toInt()} m at $lat,$lon")
            if (profile.value == TravelProfile.HIKING) {
                showHikingReroutePrompt.value = true
            } else {
                // The screen's hook poller plans from the position just set, with the screen's
                // route states.
                NaviMapTestHooks.requestRerouteFromCurrent = true
            }
        }
        scope.launch {
            val optedIn = MapHudPrefs.loadSpeedCameraOptIn(context)
            val found = withContext(Dispatchers.IO) {
                val pbf = resolveRegionPbf(dataDir)
                if (pbf != null && hazardsKey != "${pbf.absolutePath}|$optedIn") {
                    val none = { mutableStateOf("") }
                    loadLiveHazards(dataDir, pbf, mutableStateOf(optedIn), none(), none(), none())
                    hazardsKey = "${pbf.absolutePath}|$optedIn"
                }
                Triple(
                    pbf?.let {
                        limitJson(
                            it.absolutePath, graphCacheDirForPbf(dataDir, profile, it).absolutePath,
                            File(dataDir, "elevation").absolutePath, lat, lon, heading, profile.value, speedLimitHold.current(),
                        )
                    } ?: "{}",
                    nearRoadInfo(dataDir, lat, lon, profile.value, profile)?.label,
                    runCatching { liveHazardConeSpeedCameraWarningJson(lat, lon, heading, optedIn) }.getOrDefault("{}"),
                )
            }
            val (limitAnswer, street, cameraAnswer) = found
            val posted = runCatching { JSONObject(limitAnswer).optDouble("speed_limit_kmh") }.getOrNull()?.takeIf { it.isFinite() }
            val limit = speedLimitHold.update(posted)
            val speedAccuracyKmh = if (loc.hasSpeedAccuracy()) loc.speedAccuracyMetersPerSecond * 3.6 else null
            driveHud.value = driveHud.value.copy(
                currentSpeedLimitKmh = limit,
                overspeed = OverspeedHud.isOverspeed(driveHud.value.currentSpeedKmh, limit, speedAccuracyKmh),
                currentStreet = street ?: driveHud.value.currentStreet,
            )
            cameraWarning.value = cameraHold.update(cameraWarningState(cameraAnswer))
            val hud = driveHud.value
            ClusterPluginRuntime.publishHud(
                ClusterHudSnapshot(
                    routeActive = true, lat = lat, lon = lon, headingDeg = heading, speedKmh = hud.currentSpeedKmh,
                    speedLimitKmh = hud.currentSpeedLimitKmh, overspeed = hud.overspeed, maneuverType = next?.kind,
                    maneuverIconKey = next?.iconKey, maneuverDistanceM = snap.distanceToManeuverM,
                    maneuverStreetName = next?.street, tripRemainingDistanceM = snap.remainingM,
                    routePolyline = mapState.value.polyline, cameraWarningJson = cameraAnswer, camerasOptedIn = optedIn,
                ),
            )
        }
    }

    /** The camera the native cone query found ahead, as a plate for the HUD; none when it found none. */
    private fun cameraWarningState(json: String): RoadSignWarningState {
        val o = runCatching { JSONObject(json) }.getOrNull() ?: return RoadSignWarningState()
        val item = o.optJSONObject("item")?.takeIf { o.optBoolean("found") } ?: return RoadSignWarningState()
        val limit = item.optDouble("maxspeed_kmh").takeIf { it.isFinite() }
        return RoadSignWarningState(
            active = true,
            phase = "warn",
            distanceM = item.optDouble("distance_m"),
            iconKey = "speed_camera",
            code = item.optString("kind", "speed_camera"),
            label = if (limit != null) "Speed camera ${limit.toInt()}" else "Speed camera",
            unitSystem = driveHud.value.unitSystem,
        )
    }

    private companion object {
        const val TAG = "NaviGuidance"
    }
}
