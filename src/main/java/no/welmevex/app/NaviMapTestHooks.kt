package no.welmevex.app

import android.view.MotionEvent
import java.util.Collections
import org.maplibre.android.maps.MapView
import uniffi.navi.CorridorRouteResult
import uniffi.navi.PlaceHit
import uniffi.navi.TravelProfile

/**
 * The process-wide holder of launch-extra and test hooks. MainActivity's launch extras and tests
 * set one-shot `request*` and `pending*` values; [NaviMapHookPoller] applies each to the map
 * screen's state every 250 ms and clears it, and copies the screen's state back into the
 * `last*` mirrors (the map hosts write the `drape*` and camera mirrors) so a test can read what
 * the screen shows. Flags change how the screen behaves while they are set, and the handler
 * lambdas let a test reach the live map view and dead-reckoning controller.
 *
 * Fields are written from the main thread, planner threads and tests, so each is volatile. Both
 * `hooks.x = v` and `setX(v)` are in use: the fields are plain JVM fields (no accessors) beside
 * the explicit setters, which do no more than assign.
 */
object NaviMapTestHooks {
    // Flags: they hold until changed.

    /** Replay hooks (a queued route, hidden chrome) are applied; a test may turn them off. */
    @JvmField @Volatile var replayHooks = true
    /** Bearings set on the map state reach the map view. */
    @JvmField @Volatile var applyBearingToMap = true
    /** The camera keeps its explicit position instead of following the GPS. */
    @JvmField @Volatile var disableGpsFollow = false
    /** The drape map backend is not used even when its SDK is packaged. */
    @JvmField @Volatile var drapeDisabled = false
    /** The drape map draws no route line. */
    @JvmField @Volatile var skipComapsRouteRender = false
    /** Disposed map views are kept in [retainedMapViews] instead of being destroyed. */
    @JvmField @Volatile var deferMapViewDestroy = false
    /** A hiking plan is served from the staged fixture route when one is on the device. */
    @JvmField @Volatile var preferStagedHikingRoute = false
    /** Live GPS fixes are dropped, so an injected or held position stays. */
    @JvmField @Volatile var ignoreLiveGpsFixes = false
    /** Live GPS resumes after the next injected fix instead of being muted by it. */
    @JvmField @Volatile var releaseIgnoreLiveGpsAfterNextInject = false
    @JvmField @Volatile var hideUiChrome = false
    @JvmField @Volatile var hideSearchChrome = false
    /** A forced day (false) or night (true) for the drape map; null follows the clock. */
    @JvmField @Volatile var drapeNightOverride: Boolean? = null
    /** A compass heading pushed to the drape map in compass rotation mode. */
    @JvmField @Volatile var magneticHeadingDeg: Double? = null
    /** The altitude the HUD shows, when a test sets one. */
    @JvmField @Volatile var gpsAltitudeM: Double? = null

    // Launch-extra settings read by the map, the simulator and the basemap resolver.

    /** The drape map's graphics API (navi_drape_api). */
    @JvmField @Volatile var drapeGraphicsApi: String? = null
    /** Speed-up of the route simulation (navi_sim_scale); 1 is real time. */
    @JvmField @Volatile var simulationTimeScale = 1.0
    /** Plan on the local PBF graph instead of the packs (set by an injected trip). */
    @JvmField @Volatile var forceLocalPbf = false
    @Volatile private var forceOnlineBasemap = false
    @Volatile private var forceBasemapSource: String? = null
    @Volatile private var basemapSettingsCleared = false

    // One-shot requests: the poller clears each when it applies it.

    @JvmField @Volatile var requestClearRoute = false
    @JvmField @Volatile var requestRecenterGps = false
    @JvmField @Volatile var requestStartRouteSimulation = false
    @JvmField @Volatile var requestStopRouteSimulation = false
    @JvmField @Volatile var requestPrepareRouteSimulation = false
    /** Simulate along [liveConeSimCoordsJson] at [liveConeSimSpeedKmh], with no planned route. */
    @JvmField @Volatile var requestStartLiveConeSimulation = false
    @JvmField @Volatile var requestDatexRefresh = false
    @JvmField @Volatile var requestRerouteFromCurrent = false
    @JvmField @Volatile var requestClearSearch = false
    @JvmField @Volatile var requestOpenTools = false
    @JvmField @Volatile var requestCloseTools = false
    @JvmField @Volatile var requestOpenDriveSettings = false
    @JvmField @Volatile var requestOpenMapSettings = false
    @JvmField @Volatile var requestReloadCabinSettings = false
    @JvmField @Volatile var requestBreakAsDistance: Boolean? = null
    @JvmField @Volatile var requestBreakReminders: Boolean? = null
    @JvmField @Volatile var requestOptIn3d: Boolean? = null
    @JvmField @Volatile var requestContoursEnabled: Boolean? = null
    @JvmField @Volatile var requestSnapRotationBack: Boolean? = null
    @JvmField @Volatile var requestShowTripEta: Boolean? = null
    @JvmField @Volatile var requestEcoMode: Boolean? = null
    @JvmField @Volatile var requestAvoidFerries: Boolean? = null
    /** Answers the hiking reroute prompt (true = reroute) once it shows. */
    @JvmField @Volatile var requestHikingRerouteAnswer: Boolean? = null
    @JvmField @Volatile var requestCameraTiltDeg: Double? = null
    @JvmField @Volatile var requestSimSeekCumM: Double? = null
    @JvmField @Volatile var requestSimulateManualRotateDeg: Double? = null
    @JvmField @Volatile var requestBikeCapability: String? = null
    @JvmField @Volatile var requestTravelProfile: TravelProfile? = null
    @JvmField @Volatile var requestRotationMode: MapRotationMode? = null
    /** Avoid-ferries value restored with the next cabin-settings reload. */
    @JvmField @Volatile var restoreAvoidFerriesAfterPlan: Boolean? = null

    // Pending values: set once, consumed once.

    @JvmField @Volatile var pendingRoute: CorridorRouteResult? = null
    @JvmField @Volatile var pendingOverlayPolyline: String? = null
    /** Camera target as (lat, lon, zoom). */
    @JvmField @Volatile var pendingCamera: Triple<Double, Double, Double>? = null
    @JvmField @Volatile var pendingBearing: Double? = null
    @JvmField @Volatile var pendingTracks: List<TrackMarker>? = null
    @JvmField @Volatile var pendingApproachGuidance: ApproachGuidanceState? = null
    @JvmField @Volatile var pendingApplyHit: PlaceHit? = null
    @JvmField @Volatile var pendingCurrentStreet: String? = null
    /** A GPS fix to inject as (lat, lon), with an optional speed. */
    @JvmField @Volatile var pendingInjectFixLatLon: Pair<Double, Double>? = null
    @JvmField @Volatile var pendingInjectFixSpeedKmh: Double? = null
    /** A debug position that is injected again while live GPS is ignored. */
    @JvmField @Volatile var heldDebugGpsLatLon: Pair<Double, Double>? = null
    @JvmField @Volatile var liveConeSimCoordsJson: String? = null
    @JvmField @Volatile var liveConeSimSpeedKmh = 50.0
    /** Search field text and whether to submit it (navi_search_ui_q). */
    @JvmField @Volatile var pendingSearchUiQuery: Pair<String, Boolean>? = null
    @JvmField @Volatile var pendingTripPlan: DebugTripHooks.Trip? = null
    @JvmField @Volatile var pendingViaPoints: List<Waypoint>? = null
    @JvmField @Volatile var pendingOpenCatSheet = false
    @JvmField @Volatile var pendingConnectBenshi = false
    @JvmField @Volatile var pendingBenshiAddress: String? = null
    @JvmField @Volatile var pendingCatNetworkChoice: String? = null
    /** Raised by a test; the drape map answers by setting [lastRenderSettleId] to it. */
    @JvmField @Volatile var renderSettleRequestId = 0L

    // Handlers the live screen installs and clears on dispose.

    @JvmField @Volatile var applyRouteHandler: ((CorridorRouteResult) -> Unit)? = null
    @JvmField @Volatile var mapPauseHandler: (() -> Unit)? = null
    @JvmField @Volatile var mapViewTouch: ((MotionEvent) -> Boolean)? = null
    @JvmField @Volatile var deadReckoningInject: ((SensorFrame) -> DrOutput)? = null
    @JvmField @Volatile var deadReckoningInjectGps: ((GpsSample) -> DrOutput)? = null
    @JvmField @Volatile var deadReckoningNotifyLost: ((Long) -> DrOutput)? = null
    @JvmField @Volatile var deadReckoningReset: (() -> Unit)? = null
    @JvmField @Volatile var deadReckoningSuspendHardware: ((Boolean) -> Unit)? = null
    @JvmField val retainedMapViews: MutableList<MapView> = Collections.synchronizedList(mutableListOf())

    // Mirrors of the screen's state, for tests to read.

    @JvmField @Volatile var followGps = true
    @JvmField @Volatile var simulatingActive = false
    @JvmField @Volatile var reroutingActive = false
    @JvmField @Volatile var hikingReroutePromptVisible = false
    @JvmField @Volatile var toolsOpen = false
    @JvmField @Volatile var driveSettingsOpen = false
    @JvmField @Volatile var mapSettingsOpen = false
    @JvmField @Volatile var manualRotationOverrideActive = false
    @JvmField @Volatile var lastRotationMode = MapRotationMode.NorthUp
    @JvmField @Volatile var lastCameraLat: Double? = null
    @JvmField @Volatile var lastCameraLon: Double? = null
    @JvmField @Volatile var lastCameraZoom: Double? = null
    @JvmField @Volatile var lastCameraBearing = 0.0
    @JvmField @Volatile var lastCameraPitch: Double? = null
    @JvmField @Volatile var lastMapLongPressLat: Double? = null
    @JvmField @Volatile var lastMapLongPressLon: Double? = null
    @JvmField @Volatile var mapLongPressCount = 0
    @JvmField @Volatile var lastReportedLayerCount = 0
    @JvmField @Volatile var lastRenderSettleId = 0L
    @JvmField @Volatile var lastRoutePolyline = ""
    @JvmField @Volatile var lastTrackIds: List<String> = emptyList()
    /** Raised each time new tracks are applied, even with the same ids. */
    @JvmField @Volatile var tracksEpoch = 0
    @JvmField @Volatile var lastTrackFeatureCount = 0
    @JvmField @Volatile var lastTrackOverlayCount = 0
    @JvmField @Volatile var lastGpxFit: DoubleArray? = null
    @JvmField @Volatile var lastPuckState: Int? = null
    @JvmField @Volatile var lastApproachPhase: ApproachUiPhase? = null
    @JvmField @Volatile var lastApproachIconKey: String? = null
    @JvmField @Volatile var lastBreakRemindersEnabled = true
    @JvmField @Volatile var lastBreakHudVisible = false
    @JvmField @Volatile var lastMinutesToBreak: Double? = null
    @JvmField @Volatile var lastShowTripEta = false
    @JvmField @Volatile var lastSnapRotationBack = true
    @JvmField @Volatile var lastCurrentStreet: String? = null
    @JvmField @Volatile var lastHudAltitudeM: Double? = null
    @JvmField @Volatile var lastSearchQuery = ""
    @JvmField @Volatile var lastSearchHitCount = 0
    @JvmField @Volatile var lastSearchHitNames: List<String> = emptyList()
    @JvmField @Volatile var lastSimSpeedKmh: Double? = null
    @JvmField @Volatile var lastSimHighway: String? = null
    @JvmField @Volatile var lastSimMaxspeedPosted: Boolean? = null
    @JvmField @Volatile var lastSimSamplesJson: String? = null
    @JvmField @Volatile var lastDatexComposeMarkCount = 0
    @JvmField @Volatile var lastDatexDrapeMarkCount = 0
    /** Comma-separated DATEX block ids the planner rerouted around, without repeats. */
    @JvmField @Volatile var datexAutoRerouteBlockIds = ""
    @JvmField @Volatile var datexMwmRerouteApplied = false
    @JvmField @Volatile var datexMwmRerouteBeforeKm: Double? = null
    @JvmField @Volatile var datexMwmRerouteAfterKm: Double? = null
    @JvmField @Volatile var datexMwmRerouteBeforePoly: String? = null
    @JvmField @Volatile var datexMwmRerouteAfterPoly: String? = null
    @JvmField @Volatile var lookAheadSeedCompletedEpoch = 0L
    @JvmField @Volatile var drapeBasemapVisible = false
    @JvmField @Volatile var drapeState: String? = null
    @JvmField @Volatile var drapeError: String? = null
    @JvmField @Volatile var drapeMode: Int? = null
    @JvmField @Volatile var lastRoadSignsIndexed = 0
    @JvmField @Volatile var lastSchoolPoisIndexed = 0
    @JvmField @Volatile var lastLiveHazardSigns = 0L
    @JvmField @Volatile var lastLiveHazardChildren = 0L
    @JvmField @Volatile var lastLiveHazardCameras = 0L
    @JvmField @Volatile var lastLiveHazardBumps = 0L
    @JvmField @Volatile var lastLiveHazardCompactUtf8 = 0L
    @JvmField @Volatile var lastLiveHazardConeM = 0.0
    @JvmField @Volatile var lastStyleLoadError: String? = null
    @JvmField @Volatile var lastTerrainAttached = false
    /** The newest basemap style apply begun, and the newest one completed. */
    @JvmField @Volatile var styleApplyBegun = 0
    @JvmField @Volatile var styleApplyCompleted = 0

    fun replayHooksEnabled(): Boolean = replayHooks

    fun shouldIgnoreLiveGpsFixes(): Boolean = ignoreLiveGpsFixes

    /** Pins the position at (lat, lon): injected now and again while live GPS is ignored. */
    fun holdDebugGps(lat: Double, lon: Double) {
        heldDebugGpsLatLon = lat to lon
        pendingInjectFixLatLon = lat to lon
        releaseIgnoreLiveGpsAfterNextInject = false
        ignoreLiveGpsFixes = true
    }

    /** Drops any held or pending debug position and lets live GPS through again. */
    fun clearDebugGpsInject() {
        heldDebugGpsLatLon = null
        pendingInjectFixLatLon = null
        pendingInjectFixSpeedKmh = null
        releaseIgnoreLiveGpsAfterNextInject = false
        ignoreLiveGpsFixes = false
    }

    fun getForceOnlineBasemap(): Boolean = forceOnlineBasemap

    fun setForceOnlineBasemap(force: Boolean) {
        forceOnlineBasemap = force
        basemapSettingsCleared = false
    }

    /** The basemap source the resolver must use, or null to choose as usual. */
    fun getForceBasemapSource(): String? = forceBasemapSource

    fun setForceBasemapSource(source: String?) {
        forceBasemapSource = source
        basemapSettingsCleared = false
    }

    /** Resets the forced basemap settings; [forcedBasemapSettingsCleared] tells until one is set. */
    fun clearForcedBasemapSettings() {
        forceOnlineBasemap = false
        forceBasemapSource = null
        basemapSettingsCleared = true
    }

    fun forcedBasemapSettingsCleared(): Boolean = basemapSettingsCleared

    fun beginStyleApply(gen: Int) {
        styleApplyBegun = gen
    }

    fun completeStyleApply(gen: Int) {
        styleApplyCompleted = gen
    }

    fun setDrapeGraphicsApi(api: String) {
        drapeGraphicsApi = api
    }

    fun setSimulationTimeScale(scale: Double) {
        simulationTimeScale = scale
    }

    fun setForceLocalPbf(force: Boolean) {
        forceLocalPbf = force
    }

    fun setHideUiChrome(hide: Boolean) {
        hideUiChrome = hide
    }

    fun setHideSearchChrome(hide: Boolean) {
        hideSearchChrome = hide
    }

    fun setDisableGpsFollow(disable: Boolean) {
        disableGpsFollow = disable
    }

    fun setFollowGps(follow: Boolean) {
        followGps = follow
    }

    fun setRequestStartRouteSimulation(start: Boolean) {
        requestStartRouteSimulation = start
    }

    fun setRequestSimSeekCumM(cumM: Double?) {
        requestSimSeekCumM = cumM
    }

    fun setRequestDatexRefresh(refresh: Boolean) {
        requestDatexRefresh = refresh
    }

    fun setRequestTravelProfile(profile: TravelProfile?) {
        requestTravelProfile = profile
    }

    fun setRequestAvoidFerries(avoid: Boolean?) {
        requestAvoidFerries = avoid
    }

    fun setRequestBikeCapability(capability: String?) {
        requestBikeCapability = capability
    }

    fun setPendingCamera(camera: Triple<Double, Double, Double>?) {
        pendingCamera = camera
    }

    fun setPendingOverlayPolyline(polyline: String?) {
        pendingOverlayPolyline = polyline
    }

    fun setPendingSearchUiQuery(query: Pair<String, Boolean>?) {
        pendingSearchUiQuery = query
    }

    fun setPendingTripPlan(trip: DebugTripHooks.Trip?) {
        pendingTripPlan = trip
    }

    fun setPendingViaPoints(vias: List<Waypoint>?) {
        pendingViaPoints = vias
    }

    fun setPendingOpenCatSheet(open: Boolean) {
        pendingOpenCatSheet = open
    }

    fun setPendingConnectBenshi(connect: Boolean) {
        pendingConnectBenshi = connect
    }

    fun setPendingBenshiAddress(address: String?) {
        pendingBenshiAddress = address
    }

    fun setPendingCatNetworkChoice(choice: String?) {
        pendingCatNetworkChoice = choice
    }

    fun setLastRoadSignsIndexed(count: Int) {
        lastRoadSignsIndexed = count
    }

    fun setLastSchoolPoisIndexed(count: Int) {
        lastSchoolPoisIndexed = count
    }

    fun setLastLiveHazardSigns(count: UInt) {
        lastLiveHazardSigns = count.toLong()
    }

    fun setLastLiveHazardChildren(count: UInt) {
        lastLiveHazardChildren = count.toLong()
    }

    fun setLastLiveHazardCameras(count: UInt) {
        lastLiveHazardCameras = count.toLong()
    }

    fun setLastLiveHazardBumps(count: UInt) {
        lastLiveHazardBumps = count.toLong()
    }

    fun setLastLiveHazardCompactUtf8(bytes: ULong) {
        lastLiveHazardCompactUtf8 = bytes.toLong()
    }

    fun setLastLiveHazardConeM(coneM: Double) {
        lastLiveHazardConeM = coneM
    }

    fun setLastStyleLoadError(error: String?) {
        lastStyleLoadError = error
    }

    fun setLastTerrainAttached(attached: Boolean) {
        lastTerrainAttached = attached
    }
}
