package no.welmevex.app

import android.content.Context
import android.location.Location
import android.util.Log
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import java.io.File
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import uniffi.navi.TravelProfile
import uniffi.navi.liveHazardConeChildrenWarningJson
import uniffi.navi.liveHazardConeRoadSignWarningJson
import uniffi.navi.liveHazardConeSpeedCameraWarningJson

/**
 * The location loop's work for each fix, whether from the GPS, an injected debug fix or the route
 * simulator (all arrive through the screen's applyFixRef): the position goes onto the map, and
 * while a route is active the progress tracker places it on the route, the HUD gets the next
 * turn, its distance and the ETA for what is left, and the off-route coordinator decides on a
 * reroute (on foot the off-trail prompt asks first); the status line tells of a via reached and
 * of the arrival. Off the main thread it then looks up the posted speed limit, the street, the
 * altitude, the POI ahead for the look-ahead chip, a road sign or school and a speed camera in
 * the cone ahead (the camera only with the driver's opt-in, MapHudPrefs.loadSpeedCameraOptIn;
 * the region's hazards are loaded again when it changes), and hands the HUD the held limit,
 * overspeed and the warnings, which the cluster gets too, with the IMU's attitude and the trip's
 * ETA. Each fix goes to the location diagnostics.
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
    private val signWarning: MutableState<RoadSignWarningState>,
    private val profile: MutableState<TravelProfile>,
    private val showHikingReroutePrompt: MutableState<Boolean>,
    private val recalculatingRoute: MutableState<Boolean>,
    private val viaPoints: MutableState<List<Waypoint>>,
    private val lastViaToastIndex: MutableIntState,
    private val status: MutableState<String>,
    private val fromFollowsGps: MutableState<Boolean>,
    private val poiAhead: MutableState<Pair<String, String>?>,
) {
    private val speedLimitHold = SpeedLimitHold()
    private val cameraHold = RoadSignWarningHold()
    private val signHold = RoadSignWarningHold()

    /** The route whose arrival was announced, so that it is announced once. */
    private var arrivedOn: RouteProgressTracker? = null

    /** The POIs whose chip was dismissed (their osm_id), left off the look-ahead chip. */
    private val dismissedPois = HashSet<String>()

    /** The region file and opt-in the live hazards were last loaded for. */
    @Volatile
    private var hazardsKey: String? = null

    fun onFix(loc: Location) {
        val lat = loc.latitude
        val lon = loc.longitude
        mapState.value = mapState.value.copy(
            gpsLat = lat, gpsLon = lon, gpsEstimated = loc.provider == DeadReckoningController.PROVIDER_ESTIMATED,
            positionLost = loc.provider == DeadReckoningController.PROVIDER_LOST,
        )
        val speedKmh = if (loc.hasSpeed()) loc.speed * 3.6 else null
        val heading = if (loc.hasBearing()) loc.bearing.toDouble() else null
        if (heading != null) driveHud.value = driveHud.value.copy(courseDeg = heading)
        val tracker = progressTrackerRef.get()
        if (tracker == null) {
            driveHud.value = driveHud.value.copy(currentSpeedKmh = speedKmh)
            logShown(loc, null, "no_route", false)
            return
        }
        val snap = tracker.update(lat, lon)
        // Until the first fix on the route (driving to its start), being off it is no reason to
        // reroute.
        if (!snap.offRoute) routeNotJoinedRef.set(false)
        // The next via within reach is passed (a reroute plans on without it), the route's end arrived.
        val vias = viaPoints.value
        val viaIndex = lastViaToastIndex.intValue + 1
        if (vias.getOrNull(viaIndex)?.let { RouteProgressTracker.haversineM(lat, lon, it.lat, it.lon) <= REACHED_M } == true) {
            lastViaToastIndex.intValue = viaIndex
            status.value = if (vias.size == 1) {
                context.getString(R.string.via_point_reached)
            } else {
                context.getString(R.string.via_point_n_of_m_reached, viaIndex + 1, vias.size)
            }
        }
        if (arrivedOn !== tracker && !snap.offRoute && snap.remainingM <= REACHED_M) {
            arrivedOn = tracker
            status.value = context.getString(R.string.status_arrived)
        }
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
        val action = if (!routeNotJoinedRef.get() && !recalculatingRoute.value) offRouteCoordinator.onSnapshot(snap) else "not_joined"
        logShown(loc, snap, action, action == OffRouteCoordinator.ACTION_REROUTE)
        if (action == OffRouteCoordinator.ACTION_REROUTE) {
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
            // The road sign and the school ahead, whichever is nearer, as a second plate.
            val (signAnswer, childrenAnswer) = withContext(Dispatchers.IO) {
                runCatching { liveHazardConeRoadSignWarningJson(lat, lon, heading) to liveHazardConeChildrenWarningJson(lat, lon, heading) }
                    .getOrDefault("{}" to "{}")
            }
            // The nearest POI ahead not dismissed, for the look-ahead chip.
            val pois = withContext(Dispatchers.IO) {
                poiLookaheadRaw(dataDir, LongTripPackStorage.packDownloadDir(context).absolutePath, lat, lon, heading, true)
            }
            val hits = runCatching { JSONObject(pois).getJSONArray("hits") }.getOrNull()
            poiAhead.value = (0 until (hits?.length() ?: 0)).map { hits!!.getJSONObject(it) }
                .firstOrNull { it.optString("osm_id") !in dismissedPois }
                ?.let { it.optString("osm_id") to "${poiKind(it)}: ${it.optString("name")} ${SnapChoiceFlow.formatDistance(it.optDouble("distance_m"))}" }
            // The terrain's height at the fix, from the DEM the Tools panel downloaded.
            val altitude = withContext(Dispatchers.IO) { demAltitudeAt(File(dataDir, "pmtiles").absolutePath, lat, lon) }
            val posted = runCatching { JSONObject(limitAnswer).optDouble("speed_limit_kmh") }.getOrNull()?.takeIf { it.isFinite() }
            val limit = speedLimitHold.update(posted)
            val speedAccuracyKmh = if (loc.hasSpeedAccuracy()) loc.speedAccuracyMetersPerSecond * 3.6 else null
            driveHud.value = driveHud.value.copy(
                currentSpeedLimitKmh = limit,
                overspeed = OverspeedHud.isOverspeed(driveHud.value.currentSpeedKmh, limit, speedAccuracyKmh),
                currentStreet = street ?: driveHud.value.currentStreet,
                altitudeM = altitude,
            )
            cameraWarning.value = cameraHold.update(cameraWarningState(cameraAnswer))
            signWarning.value = signHold.update(
                listOf(
                    warningState(signAnswer, "road_sign") { "Sign ${it.optString("kind")}" },
                    warningState(childrenAnswer, "children") { "Children" },
                ).minBy { it.distanceM },
            )
            val hud = driveHud.value
            val imu = ImuPluginRuntime.controller.state.value.readout
            ClusterPluginRuntime.publishHud(
                ClusterHudSnapshot(
                    routeActive = true, lat = lat, lon = lon, headingDeg = heading, speedKmh = hud.currentSpeedKmh,
                    speedLimitKmh = hud.currentSpeedLimitKmh, overspeed = hud.overspeed, maneuverType = next?.kind,
                    maneuverIconKey = next?.iconKey, maneuverDistanceM = snap.distanceToManeuverM,
                    maneuverStreetName = next?.street, tripRemainingDistanceM = snap.remainingM,
                    routePolyline = mapState.value.polyline, cameraWarningJson = cameraAnswer, camerasOptedIn = optedIn,
                    roadSignWarningJson = signAnswer, childrenWarningJson = childrenAnswer,
                    // The IMU's attitude, and the arrival as a clock time with the time left.
                    attitudeYawDeg = imu?.headingDeg, attitudeRollDeg = imu?.rollDeg, attitudePitchDeg = imu?.pitchDeg,
                    attitudeHeadingDeg = imu?.headingDeg, imuCalibrated = imu?.calibrated,
                    tripEta = hud.tripEtaMinutes?.let { String.format(Locale.US, "%tR", System.currentTimeMillis() + (it * 60_000).toLong()) },
                    tripRemainingDurationS = hud.tripEtaMinutes?.times(60.0),
                ),
            )
        }
    }

    /** The chip's Dismiss: the POI it shows is left off it from now on. */
    fun dismissPoi() {
        poiAhead.value?.let { dismissedPois += it.first }
        poiAhead.value = null
    }

    /** A POI's kind from its tags ("tourism=camp_site" is "Camp site"). */
    private fun poiKind(poi: JSONObject): String {
        val tags = poi.optJSONObject("tags") ?: JSONObject()
        val kind = listOf("amenity", "tourism", "shop", "highway").firstNotNullOfOrNull { tags.optString(it).ifBlank { null } } ?: "place"
        return kind.replace('_', ' ').replaceFirstChar { it.uppercase() }
    }

    /** The fix, with its route snap and the off-route decision, to the location diagnostics (when on). */
    private fun logShown(loc: Location, snap: RouteProgressSnapshot?, action: String, reroute: Boolean) =
        LocationDiagnostics.logDisplayed(
            loc, loc, loc.provider == DeadReckoningController.PROVIDER_ESTIMATED, loc.provider == DeadReckoningController.PROVIDER_LOST,
            null, snap, action, reroute, if (reroute) "off_route" else null, fromFollowsGps.value, routeNotJoinedRef.get(),
            loc.provider == RouteSimulator.PROVIDER,
        )

    /** The camera the native cone query found ahead, as a plate for the HUD; none when it found none. */
    private fun cameraWarningState(json: String): RoadSignWarningState =
        warningState(json, "speed_camera") { item ->
            val limit = item.optDouble("maxspeed_kmh").takeIf { it.isFinite() }
            if (limit != null) "Speed camera ${limit.toInt()}" else "Speed camera"
        }

    /** The item a native cone query found ahead, as a plate labelled by [label]; none when it found none. */
    private fun warningState(json: String, iconKey: String, label: (JSONObject) -> String): RoadSignWarningState {
        val o = runCatching { JSONObject(json) }.getOrNull() ?: return RoadSignWarningState()
        val item = o.optJSONObject("item")?.takeIf { o.optBoolean("found") } ?: return RoadSignWarningState()
        return RoadSignWarningState(
            active = true,
            phase = "warn",
            distanceM = item.optDouble("distance_m"),
            iconKey = iconKey,
            code = item.optString("kind", iconKey),
            label = label(item),
            unitSystem = driveHud.value.unitSystem,
        )
    }

    private companion object {
        const val TAG = "NaviGuidance"
        /** Metres from a via or the route's end within which it counts as reached. */
        const val REACHED_M = 40.0
    }
}
