/*
 * Plans routes through the native CoMaps session, routing each leg between consecutive waypoints
 * and merging the legs into one CorridorRouteResult whose text report carries a PASS line on
 * success. After a successful merge, plan can replan with extra detour vias to steer around DATEX
 * block events and tunnel runs; those nested plan calls switch both avoidance stages off, so they
 * return the raw merged route. The final route is then enriched with break POIs, DATEX and
 * path-flag report lines, and a background look-ahead POI seed. The object's fields are
 * process-wide: lastTurnsJson holds the turns of the most recent merged plan, so avoidance code
 * saves it before each nested plan and restores it afterwards. cancel bumps counters that a
 * running plan and a queued seed task compare against their own snapshots.
 */
package no.welmevex.app

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicLong
import org.json.JSONArray
import uniffi.navi.CorridorRouteResult
import uniffi.navi.FfiComapsOptimize
import uniffi.navi.FfiComapsRoute
import uniffi.navi.FfiComapsRouteCode
import uniffi.navi.FfiVehicleLimits
import uniffi.navi.TravelProfile
import uniffi.navi.comapsNativeAvailable
import uniffi.navi.comapsSessionIsOpen
import uniffi.navi.comapsSessionSetAvoidOptions
import uniffi.navi.comapsSessionSetBikeWetland
import uniffi.navi.comapsSessionSetOptimize
import uniffi.navi.comapsSessionSetTurnsLocale
import uniffi.navi.comapsSessionSetVehicle
import uniffi.navi.loadVehicleLimits
import uniffi.navi.setMwmProductionPlannerActive
import android.util.Log
import java.util.Locale
import kotlin.math.abs
import org.json.JSONObject
import uniffi.navi.FfiComapsLatLon
import kotlin.jvm.internal.Ref
import java.io.File
import uniffi.navi.datexRefreshJson
import kotlin.jvm.Volatile
import kotlin.math.cos
import kotlin.math.sqrt
import uniffi.navi.FfiComapsProfile
import uniffi.navi.comapsSessionRoute
import java.util.concurrent.ExecutorService
import uniffi.navi.loadCarRestSettings
import uniffi.navi.FfiSearchHit
import uniffi.navi.comapsCategoryQuery
import uniffi.navi.poiLookaheadIngestFromJson
import uniffi.navi.comapsLeafForPoint
import uniffi.navi.comapsLeavesMissingVehicleLimits
import kotlin.math.atan2
import kotlin.math.sin

/**
 * A singleton, so every field below is shared by all callers and threads. Each plan or toCorridor
 * call rewrites lastTurnsJson, turnKey and turnIdx, so values read afterwards belong to whichever
 * call wrote last.
 */
object MwmProductionPlanner {
  private const val TAG = "NaviPlan"
  private const val CYCLING_MAIN_BREAK_KM = 28.24
  private const val DEFAULT_SIM_KMH = 60.0
  private const val HIKING_MAIN_BREAK_KM = 11.295
  private const val MAX_SIM_KMH = 110.0
  private const val MIN_SIM_KMH = 15.0

  /**
   * 1 for hiking, 2 for the bicycle profiles, 0 for everything else. plan sets it once the session
   * and country-map checks pass, and trackRoute sets it for tracks, so it can change even when the
   * routing that follows fails.
   */
  @Volatile
  var lastRouteStyle: Int = 0
    private set

  /**
   * Report lines left by loadOnRouteDatexBlocks during DATEX avoidance, so enrichMwmPlan can reuse
   * them instead of refreshing DATEX a second time. plan clears it before avoidance starts, and
   * enrichMwmPlan clears it when it reads it.
   */
  @Volatile
  private var pendingDatexAnnotateExtra: String? = null

  /**
   * Non-null only while an outer plan that asked for tunnel avoidance is running. The nested plan
   * calls made by the tunnel and DATEX stages reuse it, so a leg that repeats between detour
   * attempts skips the native router.
   */
  @Volatile
  private var tunnelLegCache: TunnelLegCache? = null

  /**
   * Each plan snapshots this value; cancel increments it, so any plan started before the cancel
   * sees a mismatch at its next check.
   */
  private val cancelGeneration = AtomicLong(0L)
  /**
   * Incremented once per enrichment and by cancel. A queued seed task compares its own epoch
   * against this value between steps and stops as soon as a newer plan or a cancel has moved it
   * on.
   */
  private val lookAheadSeedEpoch = AtomicLong(0L)

  /**
   * Epoch of the last seed that ran all its steps; notifyLookAheadSeedDone sets it and mirrors it
   * into the test hooks.
   */
  private val lookAheadSeedCompletedEpoch = AtomicLong(0L)
  /**
   * Copy-on-write, so notifyLookAheadSeedDone can iterate on the seed thread while other threads
   * add or remove listeners.
   */
  private val lookAheadSeedListeners = CopyOnWriteArrayList<(Long) -> Unit>()
  /**
   * One daemon thread, so seed tasks run one at a time in submission order and the thread does not
   * keep the process alive.
   */
  private val lookAheadSeedExecutor = Executors.newSingleThreadExecutor { r ->
    Thread(r, "mwm-lookahead-seed").apply { isDaemon = true }
  }
  /**
   * hashCode of the polyline toCorridor built last; lastTurnPointIndices only hands out turnIdx
   * for a polyline with this hash.
   */
  @Volatile
  private var turnKey: Int = 0
  /**
   * Point indices of the non-destination maneuvers written by buildManeuversAndSamples.
   */
  @Volatile
  private var turnIdx: IntArray = IntArray(0)

  /**
   * Merged turns JSON of the most recent successful plan. The tunnel helpers read it right after a
   * nested plan returns, then put the previous value back.
   */
  @Volatile
  private var lastTurnsJson: String = "[]"

  /** Cached turn point indices for [polyline], or null when none match. */
  fun lastTurnPointIndices(polyline: String): IntArray? {
    // A blank polyline, a polyline whose hash differs from the one toCorridor last encoded, or an
    // empty index list all give null.
    if (polyline.isBlank() || polyline.hashCode() != turnKey || turnIdx.isEmpty()) return null
    return turnIdx
  }

  /** True when stored vehicle limits are not applied for [profile]. */
  fun limitsNotApplied(profile: TravelProfile): Boolean = when (profile) {
    TravelProfile.MOTORCYCLE,
    TravelProfile.MOTORCYCLE_ELECTRIC,
    -> true
    else -> false
  }

  /**
   * The checks run in order: the bootstrap switch, then the native library, then an open session.
   * The last step may try to open the session, so this call can have side effects.
   */
  fun shouldUse(context: Context): Boolean {
    if (!MwmClientBootstrap.isEnabled()) return false
    if (!comapsNativeAvailable() || !MwmClientBootstrap.nativeLoaded) return false
    return comapsSessionIsOpen() || ComapsSessionBootstrap.isOpen() ||
      ComapsSessionBootstrap.ensureOpen(context, false)
  }

  /** Epoch of the last finished MWM look-ahead seed. */
  fun lookAheadSeedCompletedEpoch(): Long = lookAheadSeedCompletedEpoch.get()

  /**
   * Listeners receive the finished seed epoch on the main thread.
   */
  fun addLookAheadSeedListener(listener: (Long) -> Unit) {
    lookAheadSeedListeners.add(listener)
  }

  fun removeLookAheadSeedListener(listener: (Long) -> Unit) {
    lookAheadSeedListeners.remove(listener)
  }

  /**
   * Runs on the seed thread. It records the epoch first, so a listener that reads
   * lookAheadSeedCompletedEpoch sees the new value. runCatching inside each posted runnable
   * swallows a listener's exception, so one failing listener cannot crash the main thread or stop
   * the others.
   */
  private fun notifyLookAheadSeedDone(epoch: Long) {
    lookAheadSeedCompletedEpoch.set(epoch)
    NaviMapTestHooks.lookAheadSeedCompletedEpoch = epoch
    val main = Handler(Looper.getMainLooper())
    for (listener in lookAheadSeedListeners) {
      main.post { runCatching { listener(epoch) } }
    }
  }

  /**
   * Invalidates the in-flight MWM plan and look-ahead seed; [plan] checks for this
   * between legs and discards its result.
   */
  fun cancel() {
    // Bumping both counters makes a running plan stop at its next check and makes any queued seed
    // task return before its next step.
    cancelGeneration.incrementAndGet()
    lookAheadSeedEpoch.incrementAndGet()
  }

  /**
   * Builds the waypoint list, routes each leg through routeLegCached, and merges the legs. It then
   * runs DATEX avoidance and tunnel avoidance when they are enabled, and finally enrichment.
   * Failures are returned as results whose report lacks PASS, never thrown. avoidDatexBlocks,
   * fullReplanTunnel and trySpliceTunnel call plan again with both applyDatexAvoidance and
   * applyTunnelAvoidance false, so the recursion stops one level deep.
   */
  fun plan(
    context: Context,
    profile: TravelProfile,
    startLat: Double,
    startLon: Double,
    endLat: Double,
    endLon: Double,
    vias: List<Pair<Double, Double>>,
    avoidMotorways: Boolean,
    avoidTolls: Boolean,
    avoidFerries: Boolean,
    turnsLocale: String,
    bikeWetland: Boolean = false,
    avoidTunnels: Boolean = false,
    applyDatexAvoidance: Boolean = true,
    applyTunnelAvoidance: Boolean = true,
    ecoEnabled: Boolean = false,
    preferOfficialNetworks: Boolean = false,
    preferPilgrimRoutes: Boolean = false,
    applyNamedRouteStubs: Boolean = true,
  ): CorridorRouteResult {
    // Map leaves crossed by the straight lines between waypoints, in insertion order. They are
    // passed to finishCorridorPlan and used for the vehicle-limit coverage lines.
    val visitedLeaves = LinkedHashSet<String>()
    // Every return from plan, failures included, goes through this helper, so finishCorridorPlan
    // always sees the visited leaves and the actual profile.
    fun planFinish(result: CorridorRouteResult): CorridorRouteResult {
      return OfflineRouteComposer.finishCorridorPlan(
        context,
        result,
        preferPilgrimRoutes,
        preferOfficialNetworks,
        applyNamedRouteStubs,
        visitedLeaves,
        actualProfile = profile,
      )
    }
    // Returns before any session setting or shared field is touched.
    if (!shouldUse(context)) {
      return planFinish(
        failCorridor(
          "TEST_KIND=PLAN_MWM_ROUTE\n" +
            "FAIL: MWM session not open (maps or native missing)\n" +
            "PLANNER=mwm\n" +
            "comaps_route_code=NeedMoreMaps\n",
        ),
      )
    }
    if (!ComapsSessionBootstrap.countryMapsExposed(context)) {
      android.util.Log.w(TAG, "refuse plan: country leaf MWMs not exposed (VFAT link/mirror pending?)")
      return planFinish(
        failCorridor(
          "TEST_KIND=PLAN_MWM_ROUTE\n" +
            "FAIL: Country maps not registered yet\n" +
            "PLANNER=mwm\n" +
            "comaps_route_code=NeedMoreMaps\n",
        ),
      )
    }
    // Snapshot for cancelled(); a cancel issued after this line makes every later check true.
    val myGen = cancelGeneration.get()
    fun cancelled(): Boolean = cancelGeneration.get() != myGen
    lastRouteStyle = when (profile) {
      TravelProfile.HIKING -> 1
      TravelProfile.BICYCLE, TravelProfile.BICYCLE_ELECTRIC -> 2
      else -> 0
    }
    // Start, then the user vias in their given order, then the end. Leg i runs from pts[i] to
    // pts[i + 1], so two vias give four points and three legs.
    val pts = ArrayList<Pair<Double, Double>>(vias.size + 2)
    pts.add(startLat to startLon)
    pts.addAll(vias)
    pts.add(endLat to endLon)
    // Checks only the leaves under the waypoints themselves before any routing. The stretches
    // between them are checked densely only after a leg reports NEED_MORE_MAPS.
    val missing = missingLeavesFor(context, pts)
    if (missing != null) return planFinish(missing)

    // Paired with the false in the finally block, which runs on every return.
    setMwmProductionPlannerActive(true)
    // Only a plan that finds no cache and wants tunnel avoidance creates one and owns it. Nested
    // plans find it non-null and reuse it, and only the owner clears it in finally.
    val ownsTunnelCache = if (tunnelLegCache == null && avoidTunnels && applyTunnelAvoidance) {
      tunnelLegCache = TunnelLegCache()
      true
    } else {
      false
    }
    try {
      // Eco mode and motorway avoidance both turn into motorway avoidance in the session and the
      // "prefer_non_motorway" optimize mode.
      val preferNonMotorway = ecoEnabled || avoidMotorways
      val legs = vias.size + 1
      val optStr = if (preferNonMotorway) "prefer_non_motorway" else "time"
      android.util.Log.i(
        TAG,
        "planner=mwm profile=$profile vias=${vias.size} eco=$ecoEnabled optimize=$optStr " +
          "datex_avoid=$applyDatexAvoidance tunnel_avoid=$avoidTunnels/$applyTunnelAvoidance",
      )
      // A blank locale falls back to "nb".
      val loc = turnsLocale.ifBlank { "nb" }
      // The session settings are global, so each plan, nested ones included, applies locale,
      // wetland, vehicle, avoid and optimize settings again before routing its legs.
      comapsSessionSetTurnsLocale(loc)
      comapsSessionSetBikeWetland(bikeWetland)
      val vlPath = NaviAppData.resolve(context).absolutePath
      // A failed load becomes null. In that case, or when the profile does not apply stored
      // limits, an all-null limits record is sent, which replaces whatever limits an earlier plan
      // had set.
      val storedVl = runCatching { loadVehicleLimits(vlPath) }.getOrNull()
      val vl = VehicleRestrictionUi.appliesStoredLimits(profile)
      if (vl && storedVl != null) {
        comapsSessionSetVehicle(storedVl)
      } else {
        comapsSessionSetVehicle(
          FfiVehicleLimits(
            axleWeightKg = null,
            bogieWeightKg = null,
            heightM = null,
            widthM = null,
            lengthM = null,
            totalWeightKg = null,
          ),
        )
      }
      comapsSessionSetAvoidOptions(avoidTolls, preferNonMotorway, avoidFerries, false)
      comapsSessionSetOptimize(
        if (preferNonMotorway) FfiComapsOptimize.PREFER_NON_MOTORWAY else FfiComapsOptimize.TIME,
      )
      val comapsProfile = SnapChoiceFlow.comapsProfileFor(profile)
      val profileName = comapsProfile.name
      val wetlandHook = profile == TravelProfile.HIKING || bikeWetland
      // The key includes the stored limits only when the profile applies them; otherwise it is
      // "none".
      val vehicleKey = tunnelVehicleKey(profile, if (vl) storedVl else null)
      // Every setting that changes a leg's result goes into the leg cache key, so legs planned
      // under different settings never share a cache entry.
      val tunnelFlags = TunnelLegFlags(
        profile = profileName,
        avoidToll = avoidTolls,
        avoidMotorway = preferNonMotorway,
        avoidFerry = avoidFerries,
        avoidDirty = false,
        optimize = optStr,
        wetlandHook = wetlandHook,
        turnsLocale = loc,
        vehicleKey = vehicleKey,
      )
      // Typed Any because the points are appended one by one; the cast at the FfiComapsRoute
      // constructor relies on every element coming from route.points.
      val allPoints = ArrayList<Any>()
      val turnsJ = JSONArray()
      val instrJ = JSONArray()
      val elevJ = JSONArray()
      val speedJ = JSONArray()
      var totalLen = 0.0
      var totalTime = 0.0
      var totalBuild = 0.0
      var ascent = 0.0
      var descent = 0.0
      // Ends up holding the router mode of the last leg only.
      var mode = "Unknown"
      for (i in 0 until legs) {
        // Checked before each leg and again after it, because a native leg call can take a long
        // time.
        if (cancelled()) {
          return planFinish(cancelledCorridor())
        }
        val (a0, o0) = pts[i]
        val (a1, o1) = pts[i + 1]
        // Leaves are collected before routing, so the leaves of a leg that later fails are still
        // counted.
        collectLeavesAlong(a0, o0, a1, o1, visitedLeaves)
        val route = routeLegCached(tunnelFlags, comapsProfile, a0, o0, a1, o1, tunnelFlags.wetlandHook)
        if (cancelled()) {
          return planFinish(cancelledCorridor())
        }
        // On a failed leg, the earlier legs are discarded. For NEED_MORE_MAPS, a dense leaf check
        // along the leg lets the report name the specific missing leaves; otherwise the failed leg
        // itself becomes the result.
        if (route.code != FfiComapsRouteCode.OK) {
          RouteClimbSource.publishIfOk(route)
          if (route.code == FfiComapsRouteCode.NEED_MORE_MAPS) {
            val leafMiss = missingLeavesAlong(context, a0, o0, a1, o1)
            if (leafMiss != null) return planFinish(leafMiss)
          }
          return planFinish(
            toCorridor(route, endLat, endLon, profile, vehicleLimitsCoverage(context, visitedLeaves)),
          )
        }
        RouteClimbSource.publishIfOk(route)
        // Length, time, build time, ascent and descent are plain sums over the legs.
        totalLen += route.lengthM
        totalTime += route.timeS
        totalBuild += route.buildTimeS
        ascent += route.ascentM
        descent += route.descentM
        mode = route.routerMode
        val pl = route.points
        // Consecutive legs share their junction point; keep it only once.
        val startIdx = if (allPoints.isEmpty()) 0 else 1
        for (j in startIdx until pl.size) allPoints.add(pl[j])
        // Each leg's JSON arrays are flattened into one list in leg order. Per-turn dist_m values
        // are copied unchanged, so they stay relative to the turn before.
        appendJsonArray(turnsJ, route.turnsJson)
        appendJsonArray(instrJ, route.instructionsJson)
        appendJsonArray(elevJ, route.elevationJson)
        appendJsonArray(speedJ, route.speedLimitsJson)
      }
      // Written before toCorridor and the avoidance stages, which read it as the turns of this
      // merged route.
      lastTurnsJson = turnsJ.toString()
      @Suppress("UNCHECKED_CAST")
      val merged = FfiComapsRoute(
        code = FfiComapsRouteCode.OK,
        lengthM = totalLen,
        timeS = totalTime,
        buildTimeS = totalBuild,
        points = allPoints as List<Nothing>,
        errorMessage = null,
        turnsJson = lastTurnsJson,
        instructionsJson = instrJ.toString(),
        ascentM = ascent,
        descentM = descent,
        elevationJson = elevJ.toString(),
        routerMode = mode,
        speedLimitsJson = speedJ.toString(),
      )
      // Publishes the summed climb and the merged elevation profile of the whole route.
      RouteClimbSource.publishComaps(RouteClimbSource.fromComaps(ascent, descent, merged.elevationJson))
      // toCorridor also updates turnKey and turnIdx for the merged polyline.
      var result = toCorridor(merged, endLat, endLon, profile, vehicleLimitsCoverage(context, visitedLeaves))
      // A cancel noticed after merging skips both avoidance stages, but the merged route is still
      // enriched and returned instead of a cancelled report.
      if (cancelled()) {
        return planFinish(enrichMwmPlan(context, profile, result, ecoEnabled))
      }
      // Nested plans pass false here, so they return the merged route without avoidance or
      // enrichment.
      if (!applyDatexAvoidance) {
        return planFinish(result)
      }
      // Cleared so enrichment cannot pick up DATEX lines left over from an earlier plan.
      pendingDatexAnnotateExtra = null
      RoutingPlanLog.progress(15, ecoEnabled, "mwm_datex")
      // Returns either first unchanged or a replanned route. Either way lastTurnsJson ends up
      // holding the turns of the route it returns.
      result = avoidDatexBlocks(
        context = context,
        profile = profile,
        startLat = startLat,
        startLon = startLon,
        endLat = endLat,
        endLon = endLon,
        userVias = vias,
        avoidMotorways = avoidMotorways,
        avoidTolls = avoidTolls,
        avoidFerries = avoidFerries,
        avoidTunnels = avoidTunnels,
        turnsLocale = turnsLocale,
        bikeWetlandAvoid = bikeWetland,
        ecoEnabled = ecoEnabled,
        first = result,
      )
      // Tunnel detours only run on a route whose report passed.
      if (avoidTunnels && applyTunnelAvoidance && result.report.contains("PASS")) {
        // The tunnel stage starts from lastTurnsJson, which at this point holds the turns of
        // result.
        result = avoidTunnelsViaDetours(
          context = context,
          profile = profile,
          startLat = startLat,
          startLon = startLon,
          endLat = endLat,
          endLon = endLon,
          vias = vias,
          avoidMotorways = avoidMotorways,
          avoidTolls = avoidTolls,
          avoidFerries = avoidFerries,
          turnsLocale = turnsLocale,
          bikeWetland = bikeWetland,
          ecoEnabled = ecoEnabled,
          base = result,
        )
      }
      // Enrichment runs only on the outer call; nested calls returned earlier at the
      // applyDatexAvoidance check.
      return planFinish(enrichMwmPlan(context, profile, result, ecoEnabled))
    } finally {
      // Only the plan that created the cache drops it, so nested plans leave it for the remaining
      // detour attempts.
      if (ownsTunnelCache) {
        tunnelLegCache = null
      }
      setMwmProductionPlannerActive(false)
    }
  }



    /** True when the cancel generation has moved past [gen]. */
    private fun planCancelled(gen: Long): Boolean = cancelGeneration.get() != gen


    /**
     * Annotates the result only for ride-style plans that ask for commute routing or wetland
     * avoidance. Any Throwable from the annotation is logged, and the result is then marked as not
     * following a named route instead.
     */
    internal fun planFinish(
        rideStyle: Boolean,
        bicycleCommute: Boolean,
        bicycleWetlandAvoid: Boolean,
        context: Context,
        avoidRegionMwmIds: LinkedHashSet<String>,
        profile: TravelProfile,
        result: CorridorRouteResult,
    ): CorridorRouteResult {
        return if (rideStyle && (bicycleCommute || bicycleWetlandAvoid)) {
            try {
                NamedRouteSidecar.annotate(
                    MwmDataDir.mwmRoot(context),
                    avoidRegionMwmIds,
                    profile,
                    bicycleCommute,
                    bicycleWetlandAvoid,
                    result,
                )
            } catch (error: Throwable) {
                Log.w("NaviPlan", "named-route sidecar skipped", error)
                NamedRouteSidecar.markNotFollowed(result)
            }
        } else {
            result
        }
    }

    /** Wrap a track given as flat lat/lon pairs as a [CorridorRouteResult]
     *  carrying one destination turn cue at the track's end. */
    fun trackRoute(
        profile: TravelProfile,
        latlon: DoubleArray,
        lengthM: Double,
        ascentM: Double,
        endLabel: String,
    ): CorridorRouteResult {
        // Integer division, so a trailing odd value in latlon is ignored.
        val pointCount = latlon.size / 2
        // The failure report has no PASS line, so downstream stages treat the track as failed.
        if (pointCount < 2) {
            return failCorridor("TEST_KIND=PLAN_MWM_ROUTE\nFAIL: track has fewer than two points\nPLANNER=track\n")
        }
        lastRouteStyle = when (profile) {
            TravelProfile.HIKING -> 1
            TravelProfile.BICYCLE, TravelProfile.BICYCLE_ELECTRIC -> 2
            else -> 0
        }
        // ETA is derived from the track's own length at a per-profile speed.
        val speedKmh = when (profile) {
            TravelProfile.HIKING -> 4.5
            TravelProfile.BICYCLE, TravelProfile.BICYCLE_ELECTRIC -> 16.0
            else -> 50.0
        }
        // lengthM divided by metres per second. For example, a 9000 m hiking track at 4.5 km/h
        // (1.25 m/s) gives 7200 s.
        val etaS = lengthM / (speedKmh / 3.6)
        // The single cue sits at dist_m equal to the whole length. buildManeuversAndSamples
        // accumulates dist_m, so the cue maps to the last point, and its "destination" kind keeps
        // it out of turnIdx.
        val cueDestination = JSONObject()
            .put("kind", "destination")
            .put("dist_m", lengthM)
            .put("street", endLabel)
            .put("text_nb", "Du er ved slutten av sporet")
            .put("text_en", "You are at the end of the track")
            .put("voice_nb", "Du er ved slutten av sporet")
            .put("voice_en", "You are at the end of the track")
        // Positional order: code, length, time, build time, points, error, turns JSON (empty),
        // instructions JSON (the one cue), ascent, descent (zero), elevation JSON, router mode
        // "track", speed limits JSON.
        val route = FfiComapsRoute(
            FfiComapsRouteCode.OK,
            lengthM,
            etaS,
            0.0,
            (0 until pointCount).map {
                // Even slots hold latitude and odd slots longitude, so point k is (latlon[2k],
                // latlon[2k + 1]).
                FfiComapsLatLon(latlon[it * 2], latlon[it * 2 + 1])
            },
            null,
            "[]",
            JSONArray().put(cueDestination).toString(),
            ascentM,
            0.0,
            "[]",
            "track",
            "[]",
        )
        val endOffset = (pointCount - 1) * 2
        // No coverage argument is passed, so the report gets no vehicle_limits lines.
        return toCorridor(route, latlon[endOffset], latlon[endOffset + 1], profile)
    }

    /**
     * Turns one native route into a CorridorRouteResult. Because the polyline, maneuvers and
     * samples are built before the code is checked, turnKey and turnIdx change even for a failed
     * route.
     */
    fun toCorridor(
        route: FfiComapsRoute,
        endLat: Double,
        endLon: Double,
        profile: TravelProfile,
        vehicleLimitsCoverage: Pair<List<String>, List<String>>? = null,
    ): CorridorRouteResult {
        val codeName = route.code.name
        val polyline = pointsToPolyline(route.points)
        val (turnCuesJson, sourceSamplesJson) = buildManeuversAndSamples(route)
        turnKey = polyline.hashCode()
        // A null coverage means no vehicle-limit lines at all. A non-null coverage always adds at
        // least the vehicle_limits_ok line.
        val vehicleTagsMissing = vehicleLimitsCoverage?.first
        val vehicleTagsPartial = vehicleLimitsCoverage?.second.orEmpty()
        if (route.code != FfiComapsRouteCode.OK) {
            // A blank or missing native error message falls back to the route code's name.
            val reason = route.errorMessage?.takeIf { it.isNotBlank() }
                ?: "CoMaps route failed: $codeName"
            return failCorridor(
                "TEST_KIND=PLAN_MWM_ROUTE\nFAIL: $reason\nPLANNER=mwm\n" +
                    "comaps_route_code=$codeName\n" +
                    vehicleLimitsReportLines(vehicleTagsMissing, vehicleTagsPartial),
            )
        }
        val km = route.lengthM / 1000.0
        val etaM = if (route.timeS > 0) {
            route.timeS / 60.0
        } else {
            // Minutes per kilometre when the router gave no time.
            val speedKmh = when (profile) {
                TravelProfile.HIKING -> 16.0
                TravelProfile.BICYCLE, TravelProfile.BICYCLE_ELECTRIC -> 4.0
                else -> 1.2
            }
            // A fallback in minutes per kilometre. For example, 10 km gives 160 minutes for
            // hiking, 40 for bicycles and 12 for other profiles.
            km * speedKmh
        }
        // Plain key=value lines. The PASS line written here is what every later stage checks with
        // report.contains("PASS").
        val report = buildString {
            append("TEST_KIND=PLAN_MWM_ROUTE\n")
            append("PLANNER=mwm\n")
            append("PASS\n")
            // Locale.US keeps a decimal point, which the regexes in corridorWithSplicedGeometry
            // depend on when they rewrite these two values.
            append("distance_km=${String.format(Locale.US, "%.3f", km)}\n")
            append("eta_minutes=${String.format(Locale.US, "%.1f", etaM)}\n")
            append("router_mode=${route.routerMode}\n")
            append("ascent_m=${route.ascentM}\n")
            append("descent_m=${route.descentM}\n")
            append("build_s=${route.buildTimeS}\n")
            append("comaps_route_code=$codeName\n")
            append(vehicleLimitsReportLines(vehicleTagsMissing, vehicleTagsPartial))
            MwmRouteLegStats.appendReportTokens(this, route.turnsJson)
        }
        // Positional fields in constructor order: the destination goes into the POI latitude and
        // longitude slots, build time becomes the cold-build time, and the simulation samples and
        // maneuvers come from buildManeuversAndSamples. The remaining fields get empty or zero
        // values.
        return CorridorRouteResult(
            report,
            km,
            etaM,
            false,
            route.buildTimeS,
            0.0,
            polyline,
            endLat,
            endLon,
            "",
            "",
            "[]",
            "[]",
            sourceSamplesJson,
            turnCuesJson,
            0.0,
            "[]",
            "",
            "allow",
            "[]",
            0uL,
            "ok",
            false,
            false,
        )
    }

    private fun cancelledCorridor(): CorridorRouteResult =
        failCorridor("TEST_KIND=PLAN_MWM_ROUTE\nFAIL: Cancelled\nPLANNER=mwm\ncomaps_route_code=CANCELLED\n")

    /**
     * Zero distance and time, an empty polyline and empty JSON arrays. Whether the result passes
     * depends only on the report text the caller supplies.
     */
    private fun failCorridor(report: String): CorridorRouteResult =
        CorridorRouteResult(
            report,
            0.0,
            0.0,
            false,
            0.0,
            0.0,
            "",
            0.0,
            0.0,
            "",
            "",
            "[]",
            "[]",
            "[]",
            "[]",
            0.0,
            "[]",
            "",
            "allow",
            "[]",
            0uL,
            "fail",
            false,
            false,
        )

    /**
     * Finds the route sample nearest the block and takes the bearing from the sample four before
     * it to the sample four after it. It turns 90° left for a negative leftSide and right
     * otherwise, then returns the point offsetM away from the block itself along that
     * perpendicular.
     */
    private fun datexDetourViaForBlock(
        samples: List<Pair<Double, Double>>,
        blockLat: Double,
        blockLon: Double,
        offsetM: Double,
        leftSide: Double,
    ): Pair<Double, Double>? {
        if (samples.size < 2) return null
        var bestIdx = 0
        var bestDist = Double.MAX_VALUE
        samples.forEachIndexed { index, (lat, lon) ->
            val d = NaviMath.haversineM(lat, lon, blockLat, blockLon)
            if (d < bestDist) {
                bestDist = d
                bestIdx = index
            }
        }
        // The four-sample window is clipped at the ends. With the nearest sample at index 0, the
        // bearing runs from sample 0 to sample 4.
        val iPrev = (bestIdx - 4).coerceAtLeast(0)
        val iNext = (bestIdx + 4).coerceAtMost(samples.lastIndex)
        val (prevLat, prevLon) = samples[iPrev]
        val (nextLat, nextLon) = samples[iNext]
        val bearing = NaviMath.bearingDeg(prevLat, prevLon, nextLat, nextLon)
        val perp = if (leftSide < 0) {
            NaviMath.normalizeBearing(bearing - 90.0)
        } else {
            NaviMath.normalizeBearing(bearing + 90.0)
        }
        return NaviMath.destinationPoint(blockLat, blockLon, perp, offsetM)
    }

    /**
     * Tries detour vias on either side of the DATEX blocks lying on the first-pass route and
     * replans through them. It returns the first candidate that clears every block by at least 150
     * m and differs from the first route. Failing that, it returns the candidate with the best
     * clearance, provided that is at least 40 m; otherwise it returns the first route. Each
     * outcome appends its own datex_mwm lines to the report.
     */
    private fun avoidDatexBlocks(
        context: Context,
        profile: TravelProfile,
        startLat: Double,
        startLon: Double,
        endLat: Double,
        endLon: Double,
        userVias: List<Pair<Double, Double>>,
        avoidMotorways: Boolean,
        avoidTolls: Boolean,
        avoidFerries: Boolean,
        avoidTunnels: Boolean,
        turnsLocale: String,
        bikeWetlandAvoid: Boolean,
        ecoEnabled: Boolean,
        first: CorridorRouteResult,
    ): CorridorRouteResult {
        if (!first.report.contains("PASS")) {
            return first
        }
        if (!MapHudPrefs.loadDatexPluginEnabled(context)) {
            return first
        }
        // The polyline holds "lon,lat" pairs; decodePolylinePairs turns them into (lat, lon)
        // pairs.
        val firstPoints = decodePolylinePairs(first.routePolyline)
        if (firstPoints.size < 2) {
            return first
        }
        // Only blocks within 400 m of some vertex of the first route count.
        val blocks = loadOnRouteDatexBlocks(context, firstPoints)
        if (blocks.isEmpty()) {
            Log.i("NaviPlan", "mwm datex avoid: no Block on first-pass corridor")
            return first
        }
        val beforeKm = first.distanceKm
        val beforeEtaMin = first.etaMinutes
        val beforePoly = polylineFingerprint(first.routePolyline)
        // Saved because every nested plan overwrites lastTurnsJson, and the first route's turns
        // must be restored if no detour is kept.
        val firstTurnsJson = lastTurnsJson
        Log.i(
            "NaviPlan",
            "mwm datex avoid: blocks=${blocks.size} before_km=$beforeKm hash=$beforePoly",
        )
        // While simulating, try a single cheap candidate; otherwise sweep
        // offsets × sides, capped at six attempts.
        val simulating = NaviMapTestHooks.simulatingActive
        // Normally three offsets times two sides gives six candidates, exactly the budget of 6.
        // While simulating there is one candidate under a budget of 2.
        val offsetTrials = if (simulating) {
            listOf(2_500.0)
        } else {
            listOf(2_500.0, 5_000.0, 8_000.0)
        }
        val sideSigns = if (simulating) listOf(1.0) else listOf(1.0, -1.0)
        val budget = if (simulating) 2 else 6
        var bestResult: CorridorRouteResult? = null
        var bestReport = ""
        var bestMinDist = -1.0
        var bestTurnsJson = firstTurnsJson
        var attempt = 0
        // The offset is the outer loop and the side the inner one, so the order is 2500 m right,
        // 2500 m left, 5000 m right, and so on.
        candidateLoop@ for (off in offsetTrials) {
            for (side in sideSigns) {
                if (++attempt > budget) break@candidateLoop
                // Only the first two blocks get a detour via, but every block still counts toward
                // the clearance and appears in the report.
                val detourVias = blocks.take(2).mapNotNull { block ->
                    datexDetourViaForBlock(
                        samples = firstPoints,
                        blockLat = block.lat,
                        blockLon = block.lon,
                        offsetM = off,
                        leftSide = side,
                    )
                }
                if (detourVias.isEmpty()) continue
                val datexViaList = mergeViasByRouteOrder(
                    startLat,
                    startLon,
                    endLat,
                    endLon,
                    userVias,
                    detourVias,
                )
                // Positional arguments after turnsLocale: wetland avoidance, tunnel flag, then
                // false for DATEX avoidance and false for tunnel avoidance, then eco. The nested
                // plan therefore returns its merged route without recursing or enriching.
                val second = plan(
                    context,
                    profile,
                    startLat,
                    startLon,
                    endLat,
                    endLon,
                    datexViaList,
                    avoidMotorways,
                    avoidTolls,
                    avoidFerries,
                    turnsLocale,
                    bikeWetlandAvoid,
                    avoidTunnels,
                    false,
                    false,
                    ecoEnabled,
                )
                // A failed candidate still uses up one attempt of the budget.
                if (!second.report.contains("PASS")) continue
                val secondPoly = polylineFingerprint(second.routePolyline)
                // Distance from the nearest route vertex to the nearest block, not to the segments
                // between vertices.
                val minClearanceM = minClearanceM(second.routePolyline, blocks)
                val distKm = abs(second.distanceKm - beforeKm)
                // A candidate counts as rerouted if its length changes by at least 0.25 km or its
                // polyline fingerprint differs. For example, 42.10 km to 42.30 km qualifies only
                // when the geometry differs.
                val rerouted = distKm >= 0.25 || secondPoly != beforePoly
                val reportTail = buildString {
                    append("clearance_m=${"%.0f".format(Locale.US, minClearanceM)}")
                    append("; before_km=${"%.3f".format(Locale.US, beforeKm)}")
                    append("; after_km=${"%.3f".format(Locale.US, second.distanceKm)}")
                    append("; before_eta_min=${"%.1f".format(Locale.US, beforeEtaMin)}")
                    append("; after_eta_min=${"%.1f".format(Locale.US, second.etaMinutes)}")
                    append("; before_poly=$beforePoly")
                    append("; after_poly=$secondPoly")
                    append("; offset_m=${off.toInt()}")
                    append("; side=${side.toInt()}")
                }
                // The first candidate meeting both conditions returns at once; lastTurnsJson then
                // still holds that candidate's turns from its nested plan.
                if (minClearanceM >= 150.0 && rerouted) {
                    val report = buildString {
                        append(
                            "datex_mwm=reroute_apply; blocks_avoided=${blocks.size}; $reportTail\n",
                        )
                        blocks.forEach { block ->
                            append(
                                "datex_avoided: id=${block.id}; impact=block; lat=${block.lat}; lon=${block.lon}; xsi=${block.xsi}\n",
                            )
                        }
                    }
                    // The report is changed in place on the returned result.
                    second.report = second.report.trimEnd() + "\n" + report
                    Log.i("NaviPlan", "mwm datex avoid OK $reportTail")
                    markDatexRerouteHooks(beforeKm, second.distanceKm, beforePoly, secondPoly, blocks)
                    return second
                }
                // The best candidate by clearance is kept. Its turns are saved here, because later
                // candidates overwrite lastTurnsJson.
                if (rerouted && minClearanceM > bestMinDist) {
                    bestResult = second
                    bestReport = reportTail
                    bestMinDist = minClearanceM
                    bestTurnsJson = lastTurnsJson
                }
            }
        }
        // No candidate reached 150 m clearance; still accept the best
        // reroute when it keeps at least 40 m from every block.
        var recovered = bestResult
        // For example, a best clearance of 90 m is accepted with weak_clearance=true, while 30 m
        // falls through to reroute_failed.
        if (recovered != null && bestMinDist >= 40.0) {
            val recoveredPoly = polylineFingerprint(recovered.routePolyline)
            val report = buildString {
                append(
                    "datex_mwm=reroute_apply; blocks_avoided=${blocks.size}; weak_clearance=true; $bestReport\n",
                )
                blocks.forEach { block ->
                    append(
                        "datex_avoided: id=${block.id}; impact=block; lat=${block.lat}; lon=${block.lon}; xsi=${block.xsi}\n",
                    )
                }
            }
            recovered.report = recovered.report.trimEnd() + "\n" + report
            Log.i("NaviPlan", "mwm datex avoid WEAK $bestReport")
            markDatexRerouteHooks(beforeKm, recovered.distanceKm, beforePoly, recoveredPoly, blocks)
            // Restores the turns of the route actually returned, not those of the last candidate
            // tried.
            lastTurnsJson = bestTurnsJson
            return recovered
        }
        recovered = first
        // The first route's turns are restored, because the candidates tried since then overwrote
        // lastTurnsJson.
        lastTurnsJson = firstTurnsJson
        val failedReport = buildString {
            append("datex_mwm=reroute_failed; blocks_seen=${blocks.size}")
            append("; before_km=${"%.3f".format(Locale.US, beforeKm)}")
            append("; before_poly=$beforePoly\n")
            blocks.forEach { block ->
                append(
                    "datex_avoided: id=${block.id}; impact=block; lat=${block.lat}; lon=${block.lon}; xsi=${block.xsi}; status=unavoided\n",
                )
            }
        }
        // applied=false tells the hooks that the route and its length did not change.
        markDatexRerouteHooks(beforeKm, beforeKm, beforePoly, beforePoly, blocks, applied = false)
        recovered.report = recovered.report.trimEnd() + "\n" + failedReport
        Log.w("NaviPlan", "mwm datex avoid FAILED blocks=${blocks.size}")
        return recovered
    }

    // The tunnel-avoidance rerouting loop, which retries detours around tunnels on the corridor and
    // commits an attempt when it reduces the tunnels, plus the helpers that build and score those
    // attempts.


    /**
     * Maps tunnel anchors on the longest tunnel run to offset detours and escalates offsets and
     * sides until the tunnels are gone or the round/attempt budget runs out.
     */
    private fun avoidTunnelsViaDetours(
        context: Context,
        profile: TravelProfile,
        startLat: Double,
        startLon: Double,
        endLat: Double,
        endLon: Double,
        vias: List<Pair<Double, Double>>,
        avoidMotorways: Boolean,
        avoidTolls: Boolean,
        avoidFerries: Boolean,
        turnsLocale: String,
        bikeWetland: Boolean,
        ecoEnabled: Boolean,
        base: CorridorRouteResult,
    ): CorridorRouteResult {
        // A failed base route is returned unchanged.
        if (!base.report.contains("PASS")) return base
        // Counts runs of consecutive forbidden-tunnel turns in the base route's turns, which plan
        // has just written to lastTurnsJson.
        val tunnelsBefore = tunnelRunCount(lastTurnsJson)
        if (tunnelsBefore <= 0) {
            Log.i("NaviPlan", "mwm tunnel avoid: no tunnels on first-pass corridor")
            return base
        }
        val offsetsTriedLog = StringBuilder()
        // Mutable holders shared with the helpers below, which replace the best route, its turns
        // and its tunnel count when an attempt is committed.
        val best = Ref.ObjectRef<CorridorRouteResult>().apply { element = base }
        val turnsLatest = Ref.ObjectRef<String>().apply { element = lastTurnsJson }
        val tunnelCount = Ref.IntRef().apply { element = tunnelsBefore }
        val roundsStalled = Ref.IntRef()
        var roundsRun = 0
        var oppositeRetries = 0
        val splicePathAccepted = Ref.IntRef()

        // Fingerprints of detour via sets already tried, across all rounds, so the same vias are
        // never routed twice.
        val seenDetourFps = HashSet<String>()
        var attemptsUsed = 0
        var anchorsOnLongest = 0
        val offSideBias = 1.0
        // Hiking and bicycle profiles get larger offsets, more rounds and calls, splicing, and
        // extra stall tolerance.
        val bikeDetourBlock =
            profile == TravelProfile.HIKING ||
                profile == TravelProfile.BICYCLE ||
                profile == TravelProfile.BICYCLE_ELECTRIC
        val isSimulating = NaviMapTestHooks.simulatingActive
        // Long bike or hike routes (180 km or more) get fewer rounds and calls than shorter ones.
        val bikeLongDetour =
            bikeDetourBlock && base.distanceKm >= 180.0
        val offsetsBlock = when {
            isSimulating -> listOf(1500.0)
            bikeDetourBlock -> listOf(1500.0, 3000.0, 5000.0, 8000.0, 12000.0, 16000.0, 20000.0)
            else -> listOf(1500.0, 3000.0, 5000.0)
        }
        val detourSides = if (isSimulating) listOf(offSideBias) else listOf(offSideBias, -offSideBias)
        // Round budget: 1 while simulating, 4 for long bike or hike routes, 8 for other bike or
        // hike routes, 3 otherwise.
        val roundsBase = when {
            isSimulating -> 1
            bikeLongDetour -> 4
            bikeDetourBlock -> 8
            else -> 3
        }
        // Caps the native attempts within a single round, not across the whole search.
        val callsMax = when {
            isSimulating -> 2
            bikeLongDetour -> 8
            bikeDetourBlock -> 36
            else -> 12
        }

        while (tunnelCount.element > 0 && roundsRun < roundsBase) {
            val round = roundsRun + 1
            // Re-read every round from the current best route, so the target moves once an earlier
            // run has been removed.
            val targetRun = longestTunnelRun(turnsLatest.element, best.element.routePolyline)
            val midpoints = targetRun?.anchors.orEmpty()
            // Without a usable run, the first round returns base with a no_midpoints note, and
            // later rounds just stop the loop.
            if (targetRun == null || midpoints.isEmpty()) {
                roundsRun = round
                if (round == 1) {
                    lastTurnsJson = turnsLatest.element
                    base.report = base.report.trimEnd() +
                        "\ntunnel_mwm=reroute_incomplete; tunnels_before=$tunnelsBefore; reason=no_midpoints\n"
                    return base
                }
                break
            }
            anchorsOnLongest = maxOf(anchorsOnLongest, midpoints.size)
            val refPts = decodePolylinePairs(best.element.routePolyline)
            if (refPts.size < 2) {
                roundsRun = round
                break
            }
            // Snapshot of the route at the start of the round, for detecting whether an attempt
            // changed anything.
            val beforeFp = polylineFingerprint(best.element.routePolyline)
            val beforeKm = best.element.distanceKm
            val tunnelsBeforeRound = tunnelCount.element
            val fpBefore = tunnelFpSummary(turnsLatest.element)
            var attemptsThisRound = 0
            var skippedSeenPrimary = 0
            var sawOppositeSideOffer = false
            val longLeg = targetRun.lengthM
            // Short runs (<500 m) on bike/hike profiles try finer offsets first.
            val offsetsThisRound =
                if (bikeDetourBlock && longLeg > 0 && longLeg < 500.0) {
                    listOf(80.0, 150.0, 250.0, 400.0, 600.0, 1000.0, 1500.0, 3000.0)
                } else offsetsBlock
            Log.i(
                "NaviPlan",
                "mwm tunnel avoid round=$round tunnels=$tunnelsBeforeRound longest_m=${"%.0f".format(Locale.US, longLeg)} anchors=${midpoints.size} before_km=$beforeKm leftover_fp=$fpBefore",
            )
            RoutingPlanLog.progress(
                tunnelAvoidProgressPct(round, roundsBase, 0, callsMax),
                ecoEnabled,
                "tunnel_avoid_r${round}_t${tunnelCount.element}",
            )

            // The fallback side is null while simulating, so only one side is offered.
            val defaultSide = detourSides.first()
            val fallbackSide = detourSides.getOrNull(1)
            val escalation = TunnelSideEscalation(offsetsThisRound, defaultSide, fallbackSide)
            val acceptedThisRound = Ref.BooleanRef()

            // next is called with true only when the attempt just made was on the default side and
            // left the route unchanged.
            var step = escalation.next(false)
            while (step != null && attemptsThisRound < callsMax) {
                val (offset, side) = step
                if (side != defaultSide) sawOppositeSideOffer = true
                val detours = ArrayList<Pair<Double, Double>>()
                for (mid in midpoints) {
                    // Anchors for which no perpendicular point can be built are dropped; the other
                    // anchors still form a detour.
                    val d = detourViaForBlock(refPts, mid.first, mid.second, offset, side) ?: continue
                    detours.add(d)
                }
                if (detours.isEmpty()) {
                    step = escalation.next(false)
                    continue
                }
                val fp = detourViaFingerprint(detours)
                // A set already tried is skipped without a native call. Skips on the default side
                // are counted, because they feed the stall test after the round.
                if (skipKnownDetour(seenDetourFps, fp)) {
                    if (side == defaultSide) skippedSeenPrimary++
                    Log.i(
                        "NaviPlan",
                        "mwm tunnel avoid skip seen detour off=${offset.toInt()} side=${side.toInt()}",
                    )
                    step = escalation.next(false)
                    continue
                }
                val offsetLabel = offset.toInt()
                val sideLabel = side.toInt()
                Log.i(
                    "NaviPlan",
                    "mwm tunnel avoid try round=$round off=$offsetLabel side=$sideLabel tunnels=${tunnelCount.element}",
                )

                // Tries to splice a sub-route over the tunnel window first; a null outcome falls
                // back to replanning the whole route with the detours.
                var outcome = trySpliceTunnel(
                    isSimulating, bikeDetourBlock, vias, targetRun, best,
                    context, profile, avoidMotorways, avoidTolls, avoidFerries,
                    turnsLocale, bikeWetland, ecoEnabled,
                    turnsLatest, endLat, endLon, beforeFp, beforeKm, tunnelCount, detours,
                )
                if (outcome == null) {
                    outcome = fullReplanTunnel(
                        startLat, startLon, endLat, endLon, vias,
                        context, profile, avoidMotorways, avoidTolls, avoidFerries,
                        turnsLocale, bikeWetland, ecoEnabled,
                        turnsLatest, tunnelCount, beforeFp, beforeKm, detours,
                    )
                }

                // Both helpers mark a native call in every outcome they return, so every outcome
                // reaching here counts as an attempt and is logged in offsets_tried.
                if (outcome.nativeCalled) {
                    attemptsThisRound += 1
                    attemptsUsed += 1
                    offsetsTriedLog.append(if (offsetsTriedLog.isEmpty()) "" else ",")
                        .append("$offsetLabel@$sideLabel")
                    RoutingPlanLog.progress(
                        tunnelAvoidProgressPct(round, roundsBase, attemptsThisRound, callsMax),
                        ecoEnabled,
                        "tunnel_avoid_r${round}_a${attemptsThisRound}_t${tunnelCount.element}_off=${offsetLabel}_side=$sideLabel",
                    )
                }

                // An attempt is committed only when tunnelRoundStep says to stop trying and a
                // route was actually produced.
                if (tunnelRoundStep(
                        tunnelCount.element,
                        outcome.count,
                        outcome.routeChanged,
                    ) != TunnelRoundStep.KEEP_TRYING && outcome.result != null
                ) {
                    val countBeforeAccept = tunnelCount.element
                    commitTunnelAttempt(best, turnsLatest, tunnelCount, roundsStalled, acceptedThisRound, splicePathAccepted, outcome)
                    Log.i(
                        "NaviPlan",
                        "mwm tunnel avoid advance round=$round $countBeforeAccept->${outcome.count} splice=${outcome.spliced} off=$offsetLabel side=$sideLabel",
                    )
                    // At most one attempt is committed per round; the next round re-targets the
                    // longest run on the new route.
                    break
                }
                step = escalation.next(side == defaultSide && !outcome.routeChanged)
            }

            roundsRun = round
            // With no accepted attempt, the round is either repeated once, when the stall test
            // says the opposite side is still open, or counted as stalled.
            if (!acceptedThisRound.element) {
                if (attemptsThisRound > 0) oppositeRetries = 0
                if (!tunnelAvoidRoundIsStall(
                        attemptsThisRound,
                        skippedSeenPrimary,
                        sawOppositeSideOffer,
                        fallbackSide != null,
                    ) && oppositeRetries < 1
                ) {
                    oppositeRetries += 1
                    Log.i(
                        "NaviPlan",
                        "mwm tunnel avoid round=$round skipped seen primary; opposite side still open",
                    )
                    // Run this round again.
                    roundsRun = (round - 1).coerceAtLeast(0)
                } else {
                    lastTurnsJson = turnsLatest.element
                    roundsStalled.element += 1
                    // Bike or hike routes with a short (under 500 m) run tolerate three stalled
                    // rounds, other bike or hike routes two. Every other profile stops at the
                    // first stall.
                    val steelCap = if (bikeDetourBlock && longLeg > 0 && longLeg < 500.0) 3 else 2
                    if (!bikeDetourBlock || roundsStalled.element >= steelCap) break
                }
                continue
            }
            if (tunnelCount.element == 0) break
            oppositeRetries = 0
        }

        // Publishes the turns of the best route found, which is the route this method returns
        // whenever its tunnel count dropped.
        lastTurnsJson = turnsLatest.element
        val fpAfter = tunnelFpSummary(turnsLatest.element)
        val offsetsTried = offsetsTriedLog.toString().ifEmpty { "-" }
        // A missing cache shows as zero hits and misses.
        val cacheStats = tunnelLegCache
        val cacheHits = cacheStats?.hits ?: 0
        val cacheMisses = cacheStats?.misses ?: 0
        val cacheLine = "leg_cache_hits=$cacheHits; leg_cache_misses=$cacheMisses; splice_accepts=${splicePathAccepted.element}"
        return if (tunnelCount.element == 0) {
            val line =
                "tunnel_mwm=reroute_apply; tunnels_before=$tunnelsBefore; tunnels_after=0; " +
                    "midpoints=$anchorsOnLongest; attempts=$attemptsUsed; rounds=$roundsRun; $cacheLine\n"
            best.element.report = best.element.report.trimEnd() + "\n" + line
            Log.i("NaviPlan", "mwm tunnel avoid OK before=$tunnelsBefore after=0 rounds=$roundsRun")
            RoutingPlanLog.progress(75, ecoEnabled, "tunnel_avoid_done_t0")
            best.element
        } else {
            val line =
                "tunnel_mwm=reroute_incomplete; tunnels_before=$tunnelsBefore; " +
                    "tunnels_after=${tunnelCount.element}; midpoints=$anchorsOnLongest; " +
                    "attempts=$attemptsUsed; rounds=$roundsRun; leftover_fp=$fpAfter; " +
                    "offsets_tried=$offsetsTried; $cacheLine\n"
            // The improved route is kept only if it has fewer tunnel runs than base; otherwise
            // base is returned with the incomplete line.
            val fallback = if (tunnelCount.element < tunnelsBefore) best.element else base
            fallback.report = fallback.report.trimEnd() + "\n" + line
            val bikeNote = bikeDetourBlock
            if (bikeNote) {
                fallback.report = fallback.report.trimEnd() +
                    "\ntunnel_avoid_fail=true; tunnels_remain=${tunnelCount.element}\n"
                Log.w(
                    "NaviPlan",
                    "mwm tunnel avoid FAIL leftover=${tunnelCount.element} fp=$fpAfter " +
                        "rounds=$roundsRun offsets=$offsetsTried (from $tunnelsBefore)",
                )
            } else {
                Log.w(
                    "NaviPlan",
                    "mwm tunnel avoid incomplete tunnels=${tunnelCount.element} fp=$fpAfter",
                )
            }
            RoutingPlanLog.progress(75, ecoEnabled, "tunnel_avoid_done_t${tunnelCount.element}")
            fallback
        }
    }

    /**
     * Does nothing when the outcome carries no route. Otherwise it makes the outcome the new best
     * route, publishes its turns, and resets the stall counter.
     */
    private fun commitTunnelAttempt(
        best: Ref.ObjectRef<CorridorRouteResult>,
        turnsLatest: Ref.ObjectRef<String>,
        tunnelCount: Ref.IntRef,
        roundsStalled: Ref.IntRef,
        acceptedThisRound: Ref.BooleanRef,
        splicePathAccepted: Ref.IntRef,
        outcome: TunnelAttemptOutcome,
    ) {
        val accepted = outcome.result ?: return
        best.element = accepted
        turnsLatest.element = outcome.turnsJson
        lastTurnsJson = outcome.turnsJson
        tunnelCount.element = outcome.count
        roundsStalled.element = 0
        acceptedThisRound.element = true
        if (outcome.spliced) splicePathAccepted.element += 1
    }

    /**
     * Replans from start to end with the detours merged into the user vias by route order. It
     * returns the candidate with its own turns and tunnel count, and leaves lastTurnsJson as it
     * was before the call.
     */
    private fun fullReplanTunnel(
        startLat: Double,
        startLon: Double,
        endLat: Double,
        endLon: Double,
        vias: List<Pair<Double, Double>>,
        context: Context,
        profile: TravelProfile,
        avoidMotorways: Boolean,
        avoidTolls: Boolean,
        avoidFerries: Boolean,
        turnsLocale: String,
        bikeWetland: Boolean,
        ecoEnabled: Boolean,
        turnsLatest: Ref.ObjectRef<String>,
        tunnelCount: Ref.IntRef,
        beforeFp: String,
        beforeKm: Double,
        detours: List<Pair<Double, Double>>,
    ): TunnelAttemptOutcome {
        val candidateVias = mergeViasByRouteOrder(
            startLat, startLon, endLat, endLon, vias, detours,
        )
        val cand = plan(
            context, profile, startLat, startLon, endLat, endLon,
            vias = candidateVias,
            avoidMotorways = avoidMotorways,
            avoidTolls = avoidTolls,
            avoidFerries = avoidFerries,
            turnsLocale = turnsLocale,
            bikeWetland = bikeWetland,
            avoidTunnels = true,
            applyDatexAvoidance = false,
            applyTunnelAvoidance = false,
            ecoEnabled = ecoEnabled,
        )
        // A failed replan returns no route, keeps the current count, and reports no change, but
        // still counts as a native call.
        if (!cand.report.contains("PASS")) {
            lastTurnsJson = turnsLatest.element
            return TunnelAttemptOutcome(null, turnsLatest.element, tunnelCount.element, false, true, false)
        }
        // Read before restoring lastTurnsJson, because the nested plan overwrote it; only the
        // caller's commit makes these turns current.
        val candCount = tunnelRunCount(lastTurnsJson)
        val candTurnsJson = lastTurnsJson
        lastTurnsJson = turnsLatest.element
        val routeChanged = polylineFingerprint(cand.routePolyline) != beforeFp ||
            kotlin.math.abs(cand.distanceKm - beforeKm) >= 0.25
        return TunnelAttemptOutcome(cand, candTurnsJson, candCount, routeChanged = routeChanged, nativeCalled = true, spliced = false)
    }

    /**
     * Plans a short sub-route across the tunnel window and splices it into the current route.
     * Returns null when the splice is not usable, so the caller falls back to a full replan.
     */
    private fun trySpliceTunnel(
        isSimulating: Boolean,
        bikeDetourBlock: Boolean,
        vias: List<Pair<Double, Double>>,
        targetRun: TunnelRunTarget,
        best: Ref.ObjectRef<CorridorRouteResult>,
        context: Context,
        profile: TravelProfile,
        avoidMotorways: Boolean,
        avoidTolls: Boolean,
        avoidFerries: Boolean,
        turnsLocale: String,
        bikeWetland: Boolean,
        ecoEnabled: Boolean,
        turnsLatest: Ref.ObjectRef<String>,
        endLat: Double,
        endLon: Double,
        beforeFp: String,
        beforeKm: Double,
        tunnelCount: Ref.IntRef,
        detours: List<Pair<Double, Double>>,
    ): TunnelAttemptOutcome? {
        // Splicing is only tried for hiking and bicycle profiles, and never while simulating.
        if (!bikeDetourBlock || isSimulating) return null
        // The along-route distance of each user via is passed to spliceWindowMeters together with
        // the run bounds; a null window abandons the splice.
        val viaMeters = vias.map { (vlat, vlon) ->
            viaAlongMeters(best.element.routePolyline, vlat, vlon)
        }
        val windowM = spliceWindowMeters(
            runStartM = targetRun.startM,
            runEndM = targetRun.endM,
            routeLengthM = best.element.distanceKm * 1000.0,
            viaAlongM = viaMeters,
        ) ?: return null
        val origPts = samplePolylineKm(best.element.routePolyline)
        // Window start and end are interpolated on the current route's geometry and become the
        // endpoints of the sub-route.
        val (aLat, aLon) = interpolateAtKm(origPts, windowM.first / 1000.0)
        val (bLat, bLon) = interpolateAtKm(origPts, windowM.second / 1000.0)
        val sub = plan(
            context, profile, aLat, aLon, bLat, bLon,
            vias = detours,
            avoidMotorways = avoidMotorways,
            avoidTolls = avoidTolls,
            avoidFerries = avoidFerries,
            turnsLocale = turnsLocale,
            bikeWetland = bikeWetland,
            avoidTunnels = true,
            applyDatexAvoidance = false,
            applyTunnelAvoidance = false,
            ecoEnabled = ecoEnabled,
        )
        // The sub-route's turns are kept aside and the previous turns restored before any check
        // can return.
        val subTurns = lastTurnsJson
        lastTurnsJson = turnsLatest.element
        // A failed sub-route, or one longer than 80 km, falls back to a full replan.
        if (!sub.report.contains("PASS") || sub.distanceKm > 80.0) return null
        val spliced = spliceTunnelWindow(
            polyline = best.element.routePolyline,
            turnsJson = turnsLatest.element,
            windowStartM = windowM.first,
            windowEndM = windowM.second,
            windowPolyline = sub.routePolyline,
            windowTurnsJson = subTurns,
            windowLengthM = sub.distanceKm * 1000.0,
        ) ?: return null
        if (!acceptTunnelSplice(turnsLatest.element, spliced.turnsJson)) return null
        val windowA = windowM.first
        val windowB = windowM.second
        val oldWindowM = (windowB - windowA).coerceAtLeast(0.0)
        val oldTotalM = (best.element.distanceKm * 1000.0).coerceAtLeast(1.0)
        val beforeM = (oldTotalM - oldWindowM).coerceAtLeast(0.0)
        // The ETA keeps the old route's share outside the window and adds the sub-route's time.
        // For example, a 50 km, 120 min route with a 4 km window and a 15 min sub-route gives 7200
        // × 0.92 + 900 = 7524 s.
        val etaS = best.element.etaMinutes * 60.0 * (beforeM / oldTotalM) +
            sub.etaMinutes * 60.0
        val candidate = corridorWithSplicedGeometry(
            profile, endLat, endLon, best.element, spliced, etaS,
        )
        val candCount = tunnelRunCount(spliced.turnsJson)
        val routeChanged = polylineFingerprint(candidate.routePolyline) != beforeFp ||
            kotlin.math.abs(candidate.distanceKm - beforeKm) >= 0.25
        // Applies the same decision rule as the caller, so a splice that would not advance returns
        // null and the caller tries a full replan instead.
        if (tunnelRoundStep(tunnelCount.element, candCount, routeChanged) ==
            TunnelRoundStep.KEEP_TRYING
        ) return null
        return TunnelAttemptOutcome(
            candidate,
            spliced.turnsJson,
            candCount,
            routeChanged,
            nativeCalled = true,
            spliced = true,
        )
    }

    /**
     * Maps progress over rounds × attempts onto 20–74 %. For example, round 2 of 3 at attempt 4 of
     * 12 gives 16 of 36 done, so 20 + 24 = 44.
     */
    private fun tunnelAvoidProgressPct(
        round: Int,
        maxRounds: Int,
        attempt: Int,
        maxAttempts: Int,
    ): Int {
        val perRound = maxAttempts.coerceAtLeast(1)
        val total = perRound * maxRounds.coerceAtLeast(1)
        val done = ((round - 1).coerceAtLeast(0) * perRound + attempt.coerceAtLeast(0)).coerceAtMost(total)
        return (20 + (done.toDouble() / total.coerceAtLeast(1) * 54).toInt()).coerceIn(20, 74)
    }


    /**
     * Counts runs, not turns: the pattern forbidden, forbidden, other, forbidden gives 2. Invalid
     * JSON gives 0. A non-object entry is skipped without ending a run.
     */
    internal fun tunnelRunCount(turnsJson: String): Int {
        val arr = runCatching { JSONArray(turnsJson.ifBlank { "[]" }) }.getOrDefault(JSONArray())
        var runs = 0
        var previousForbidden = false
        for (i in 0 until arr.length()) {
            val obj = arr.optJSONObject(i) ?: continue
            val forbidden = isForbiddenTunnelTurn(obj)
            if (forbidden && !previousForbidden) {
                runs++
            }
            previousForbidden = forbidden
        }
        return runs
    }

    /** Longest continuous MWM tunnel run in metres from the turns JSON `dist_m`. */
    internal fun tunnelMaxRunLengthM(turnsJson: String): Double {
        val arr = runCatching { JSONArray(turnsJson.ifBlank { "[]" }) }.getOrDefault(JSONArray())
        var maxRun = 0.0
        var current = 0.0
        var previousForbidden = false
        for (i in 0 until arr.length()) {
            val obj = arr.optJSONObject(i) ?: continue
            val forbidden = isForbiddenTunnelTurn(obj)
            val distM = obj.optDouble("dist_m", 0.0).coerceAtLeast(0.0)
            when {
                forbidden && previousForbidden -> current += distM
                forbidden -> current = distM
                else -> current = 0.0
            }
            if (current > maxRun) maxRun = current
            previousForbidden = forbidden
        }
        return maxRun
    }

    /**
     * One anchor at the middle of every forbidden-tunnel run.
     */
    internal fun tunnelMidpoints(turnsJson: String, polyline: String): List<Pair<Double, Double>> =
        tunnelAvoidAnchors(turnsJson, polyline, listOf(0.5))

    /**
     * Walks the turns and adds up dist_m in km. A forbidden turn opens or extends a run; any other
     * turn first closes the open run, then adds its own distance. For example, turns of 1000 m
     * (other), 400 m and 600 m (forbidden) give a run from 1.0 to 2.0 km, with anchors at 1.15,
     * 1.5 and 1.85 km along the polyline.
     */
    internal fun tunnelAvoidAnchors(
        turnsJson: String,
        polyline: String,
        fractions: List<Double> = listOf(0.15, 0.5, 0.85),
    ): List<Pair<Double, Double>> {
        val samples = samplePolylineKm(polyline)
        if (samples.size < 2) return emptyList()
        val arr = runCatching { JSONArray(turnsJson.ifBlank { "[]" }) }.getOrDefault(JSONArray())
        val out = mutableListOf<Pair<Double, Double>>()
        var runStartKm = -1.0
        var cumKm = 0.0
        // Interpolates one point per fraction within the open run, clamped to the run, then marks
        // no run as open.
        fun flush() {
            if (runStartKm < 0.0) return
            val endKm = cumKm
            val runLen = (endKm - runStartKm).coerceAtLeast(0.0)
            for (f in fractions) {
                val targetKm = runStartKm + f.coerceIn(0.0, 1.0) * runLen
                out.add(interpolateAtKm(samples, targetKm))
            }
            runStartKm = -1.0
        }
        for (i in 0 until arr.length()) {
            val obj = arr.optJSONObject(i) ?: continue
            val forbidden = isForbiddenTunnelTurn(obj)
            val distKm = (obj.optDouble("dist_m", 0.0) / 1000.0).coerceAtLeast(0.0)
            if (forbidden) {
                if (runStartKm < 0.0) runStartKm = cumKm
                cumKm += distKm
            } else {
                flush()
                cumKm += distKm
            }
        }
        flush()
        return out
    }

    /** Longest forbidden-tunnel run and anchors across its length. */
    internal fun longestTunnelRun(
        turnsJson: String,
        polyline: String,
        fractions: List<Double> = listOf(0.15, 0.5, 0.85),
    ): TunnelRunTarget? {
        val samples = samplePolylineKm(polyline)
        if (samples.size < 2) return null
        val arr = runCatching { JSONArray(turnsJson.ifBlank { "[]" }) }.getOrDefault(JSONArray())
        var runStartKm = -1.0
        var cumKm = 0.0
        var best: TunnelRunTarget? = null
        fun consider() {
            if (runStartKm < 0.0) return
            val endKm = cumKm
            val lenKm = (endKm - runStartKm).coerceAtLeast(0.0)
            val anchors = fractions.map { f ->
                interpolateAtKm(samples, runStartKm + f.coerceIn(0.0, 1.0) * lenKm)
            }
            val candidate = TunnelRunTarget(
                lenKm * 1000.0,
                runStartKm * 1000.0,
                endKm * 1000.0,
                anchors,
            )
            if (best == null || candidate.lengthM > best!!.lengthM) best = candidate
            runStartKm = -1.0
        }
        for (i in 0 until arr.length()) {
            val obj = arr.optJSONObject(i) ?: continue
            val forbidden = isForbiddenTunnelTurn(obj)
            val distKm = (obj.optDouble("dist_m", 0.0) / 1000.0).coerceAtLeast(0.0)
            if (forbidden) {
                if (runStartKm < 0.0) runStartKm = cumKm
                cumKm += distKm
            } else {
                consider()
                cumKm += distKm
            }
        }
        consider()
        return best
    }

    /**
     * One label@km entry per run. km is the summed dist_m of the run's forbidden turns, and the
     * label comes from the first turn's street or ref, replaced by any later non-blank street.
     * Gives "-" when there are none.
     */
    internal fun tunnelFpSummary(turnsJson: String): String {
        val arr = runCatching { JSONArray(turnsJson.ifBlank { "[]" }) }.getOrDefault(JSONArray())
        val parts = mutableListOf<String>()
        var previousForbidden = false
        var offsetKm = 0.0
        var currentLabel = "unnamed"
        for (i in 0 until arr.length()) {
            val obj = arr.optJSONObject(i) ?: continue
            val forbidden = isForbiddenTunnelTurn(obj)
            val distKm = (obj.optDouble("dist_m", 0.0) / 1000.0).coerceAtLeast(0.0)
            if (forbidden) {
                if (!previousForbidden) {
                    offsetKm = distKm
                    currentLabel = obj.optString("street").ifBlank { obj.optString("ref").ifBlank { "unnamed" } }
                    parts.add("$currentLabel@${"%.2f".format(Locale.US, offsetKm)}")
                } else {
                    offsetKm += distKm
                    obj.optString("street").takeIf { it.isNotBlank() }?.let { currentLabel = it }
                    parts[parts.lastIndex] = "$currentLabel@${"%.2f".format(Locale.US, offsetKm)}"
                }
            }
            previousForbidden = forbidden
        }
        return parts.joinToString("|").ifBlank { "-" }
    }

    /**
     * Block ids are merged into the existing comma list as a set: existing order is kept, new ids
     * are appended, duplicates are dropped.
     */
    private fun markDatexRerouteHooks(
        beforeKm: Double,
        afterKm: Double,
        beforeHash: String,
        afterHash: String,
        blocks: List<DatexBlockHit>,
        applied: Boolean = true,
    ) {
        NaviMapTestHooks.datexMwmRerouteApplied = applied
        NaviMapTestHooks.datexMwmRerouteBeforeKm = beforeKm
        NaviMapTestHooks.datexMwmRerouteAfterKm = afterKm
        NaviMapTestHooks.datexMwmRerouteBeforePoly = beforeHash
        NaviMapTestHooks.datexMwmRerouteAfterPoly = afterHash
        val ids = blocks.map { it.id }.filter { it.isNotBlank() }
        if (ids.isNotEmpty()) {
            val merged = NaviMapTestHooks.datexAutoRerouteBlockIds.split(',').filter { it.isNotBlank() }.toMutableSet()
            merged.addAll(ids)
            NaviMapTestHooks.datexAutoRerouteBlockIds = merged.joinToString(",")
        }
    }

    /**
     * Refreshes DATEX through the native call for the route samples. Every path sets
     * pendingDatexAnnotateExtra: refresh failure, parse failure or the full summary. It keeps only
     * entries with block impact, finite coordinates and a route vertex within 400 m.
     */
    private fun loadOnRouteDatexBlocks(context: Context, samples: List<Pair<Double, Double>>): List<DatexBlockHit> {
        val dataDir = NaviAppData.resolve(context)
        val datexCache = File(dataDir, "datex_cache").absolutePath
        val raw = runCatching {
            datexRefreshJson(
                true,
                MapHudPrefs.loadDatexHost(context),
                MapHudPrefs.loadDatexPort(context).toUInt(),
                latLonPairsToJson(samples),
                false,
                true,
                true,
                datexCache,
            )
        }.getOrElse { ex ->
            Log.w("NaviPlan", "mwm datex avoid refresh failed: ${ex.message}")
            pendingDatexAnnotateExtra = "datex_impacts=0; datex_block=0; datex_penalize=0\ndatex_mwm=refresh_failed\n"
            return emptyList()
        }
        val obj = runCatching { JSONObject(raw) }.getOrNull() ?: run {
            pendingDatexAnnotateExtra = "datex_impacts=0; datex_block=0; datex_penalize=0\ndatex_mwm=parse_failed\n"
            return emptyList()
        }
        pendingDatexAnnotateExtra = datexActiveToAnnotateExtra(obj)
        val active = obj.optJSONArray("active") ?: return emptyList()
        val out = mutableListOf<DatexBlockHit>()
        for (i in 0 until active.length()) {
            val row = active.optJSONObject(i) ?: continue
            val impact = row.optString("impact").lowercase(Locale.US)
            if (impact != "block") continue
            val lat = row.optDouble("lat", Double.NaN)
            val lon = row.optDouble("lon", Double.NaN)
            if (!lat.isFinite() || !lon.isFinite()) continue
            var nearestM = haversineM(samples.first().first, samples.first().second, lat, lon)
            for (s in samples.drop(1)) {
                nearestM = minOf(nearestM, haversineM(s.first, s.second, lat, lon))
            }
            if (nearestM > 400.0) continue
            out.add(
                DatexBlockHit(
                    row.optString("id").ifBlank { "block_$i" },
                    lat,
                    lon,
                    row.optString("xsi_type"),
                ),
            )
        }
        return out
    }


    /**
     * Counts block entries, and penalty or penalize entries, and lists a constraint line for each.
     * Entries with any other impact are skipped and not listed, though the active= count still
     * includes them.
     */
    private fun datexActiveToAnnotateExtra(json: JSONObject): String {
        val active = json.optJSONArray("active") ?: JSONArray()
        var block = 0
        var penalize = 0
        val constraints = StringBuilder()
        for (i in 0 until active.length()) {
            val h = active.optJSONObject(i) ?: continue
            val impact = h.optString("impact").lowercase()
            when (impact) {
                "block" -> block++
                "penalty", "penalize" -> penalize++
                else -> continue
            }
            constraints.append(
                "datex_constraint: id=${h.optString("id")}; impact=$impact; lat=${h.optDouble("lat")}; lon=${h.optDouble("lon")}; xsi=${h.optString("xsi_type")}\n",
            )
        }
        return buildString {
            append("datex_impacts=${block + penalize}; datex_block=$block; datex_penalize=$penalize\n")
            append("datex_mwm=overlay_apply; active=${active.length()}; warning=${json.optString("warning")}\n")
            append(constraints)
        }
    }

    /**
     * Takes the route vertices on either side of the vertex nearest the point and offsets the
     * point perpendicular to that chord, scaling metres to degrees separately for latitude and
     * longitude. For example, on a northbound chord with side +1, a 1500 m offset moves the point
     * 1500 m west; side −1 moves it east.
     */
    private fun detourViaForBlock(
        pts: List<Pair<Double, Double>>,
        lat: Double,
        lon: Double,
        offsetM: Double,
        side: Double,
    ): Pair<Double, Double>? {
        if (pts.size < 2) return null
        var bestIdx = 0
        var bestDist = Double.MAX_VALUE
        for (i in pts.indices) {
            val d = haversineM(pts[i].first, pts[i].second, lat, lon)
            if (d < bestDist) {
                bestDist = d
                bestIdx = i
            }
        }
        val i0 = (bestIdx - 1).coerceAtLeast(0)
        val i1 = (bestIdx + 1).coerceAtMost(pts.lastIndex)
        if (i0 == i1) return null
        val (alat, alon) = pts[i0]
        val (blat, blon) = pts[i1]
        val dlatc = blat - alat
        val dlonc = blon - alon
        val len = sqrt(dlatc * dlatc + dlonc * dlonc)
        if (len < 1e-9) return null
        val mPerLat = 111_320.0
        // The cosine is clamped at 0.2, so near the poles the longitude scale never falls below a
        // fifth of the equator's.
        val mPerLon = 111_320.0 * cos(Math.toRadians(lat)).coerceAtLeast(0.2)
        // Perpendicular to the segment around the closest point; side picks the direction
        val perpLat = dlonc / len
        val perpLon = -dlatc / len
        val offM = offsetM * side
        return Pair(
            lat + (perpLat * offM) / mPerLat,
            lon + (perpLon * offM) / mPerLon,
        )
    }

    private fun mergeViasByRouteOrder(
        startLat: Double,
        startLon: Double,
        endLat: Double,
        endLon: Double,
        userVias: List<Pair<Double, Double>>,
        detours: List<Pair<Double, Double>>,
    ): List<Pair<Double, Double>> {
        // sortedWith is stable, so on equal keys user vias stay ahead of detours.
        return (userVias + detours).sortedWith(ViaRouteOrderComparator(startLat, startLon, endLat, endLon))
    }

    /** Relative progress of a via between start and end, used as the sort key. */
    fun mergeViasByRouteOrderKey(
        startLat: Double,
        startLon: Double,
        endLat: Double,
        endLon: Double,
        viaLat: Double,
        viaLon: Double,
    ): Double {
        val startToVia = haversineM(startLat, startLon, viaLat, viaLon)
        val viaToEnd = haversineM(viaLat, viaLon, endLat, endLon)
        return startToVia / (viaToEnd + startToVia + 1.0)
    }

    /**
     * Smallest vertex-to-block distance over every block; positive infinity when either list is
     * empty.
     */
    private fun minClearanceM(polyline: String, blocks: List<DatexBlockHit>): Double {
        val pts = decodePolylinePairs(polyline)
        if (pts.isEmpty() || blocks.isEmpty()) return Double.POSITIVE_INFINITY
        return blocks.minOf { b ->
            pts.minOf { (plat, plon) ->
                haversineM(plat, plon, b.lat, b.lon)
            }
        }
    }

    /**
     * The polyline holds "lon,lat" chunks separated by ';', and the result is (lat, lon) pairs.
     * Chunks with too few fields or unparseable numbers are dropped.
     */
    private fun decodePolylinePairs(polyline: String): List<Pair<Double, Double>> =
        polyline.split(';').mapNotNull { chunk ->
            val parts = chunk.split(',')
            if (parts.size < 2) return@mapNotNull null
            val lon = parts[0].toDoubleOrNull() ?: return@mapNotNull null
            val lat = parts[1].toDoubleOrNull() ?: return@mapNotNull null
            lat to lon
        }

    /**
     * Eight hex digits of the string hash plus the string length; equal fingerprints are taken to
     * mean unchanged geometry.
     */
    private fun polylineFingerprint(polyline: String): String =
        String.format(Locale.US, "%08x:len=%d", polyline.hashCode(), polyline.length)

    /**
     * The key combines both endpoints with every flag in TunnelLegFlags. Only OK legs are stored,
     * so a failed leg is always asked of the native router again.
     */
    private fun routeLegCached(
        flags: TunnelLegFlags,
        comapsProfile: FfiComapsProfile,
        fromLat: Double,
        fromLon: Double,
        toLat: Double,
        toLon: Double,
        wetlandHook: Boolean,
    ): FfiComapsRoute {
        val cache = tunnelLegCache
        val key = tunnelLegCacheKey(fromLat, fromLon, toLat, toLon, flags)
        if (cache != null) {
            cache.get(key)?.let { hit ->
                Log.i(
                    "NaviPlan",
                    "mwm tunnel leg cache hit ${"%.4f".format(Locale.US, fromLat)},${"%.4f".format(Locale.US, fromLon)}->" +
                        "${"%.4f".format(Locale.US, toLat)},${"%.4f".format(Locale.US, toLon)} hits=${cache.hits} misses=${cache.misses}",
                )
                return hit
            }
        }
        val leg = comapsSessionRoute(
            comapsProfile,
            fromLat,
            fromLon,
            toLat,
            toLon,
            wetlandHook,
        )
        if (cache != null && leg.code == FfiComapsRouteCode.OK) {
            cache.put(key, leg)
            Log.i(
                "NaviPlan",
                "mwm tunnel leg cache store ${"%.4f".format(Locale.US, fromLat)},${"%.4f".format(Locale.US, fromLon)}->" +
                    "${"%.4f".format(Locale.US, toLat)},${"%.4f".format(Locale.US, toLon)} hits=${cache.hits} misses=${cache.misses}",
            )
        }
        return leg
    }

    /**
     * "none" when limits do not apply; otherwise six comma-separated values with three decimals,
     * "-" standing for each unset limit.
     */
    private fun tunnelVehicleKey(profile: TravelProfile, stored: FfiVehicleLimits?): String {
        if (!VehicleRestrictionUi.appliesStoredLimits(profile) || stored == null) return "none"
        return listOf(
            stored.heightM,
            stored.widthM,
            stored.lengthM,
            stored.totalWeightKg,
            stored.axleWeightKg,
            stored.bogieWeightKg,
        ).joinToString(",") { it?.let { w -> "%.3f".format(Locale.US, w) } ?: "-" }
    }

    /**
     * Cumulative distance, in metres, at the route vertex nearest the point; 0 for an empty
     * polyline.
     */
    private fun viaAlongMeters(polyline: String, lat: Double, lon: Double): Double {
        val samples = samplePolylineKm(polyline)
        if (samples.isEmpty()) return 0.0
        var best = samples.first().third
        var bestDist = Double.MAX_VALUE
        for ((plat, plon, distKm) in samples) {
            val d = haversineM(plat, plon, lat, lon)
            if (d < bestDist) {
                bestDist = d
                best = distKm
            }
        }
        return best * 1000.0
    }

    /**
     * Builds a native-shaped route from the spliced geometry, with the spliced turns used as both
     * turns and instructions, and lets toCorridor derive distance, ETA, polyline, samples and
     * maneuvers. Everything else is copied from base. The distance and ETA values in the report
     * are rewritten in place. toCorridor also updates turnKey and turnIdx for the spliced
     * polyline.
     */
    private fun corridorWithSplicedGeometry(
        profile: TravelProfile,
        endLat: Double,
        endLon: Double,
        base: CorridorRouteResult,
        spliced: SplicedGeometry,
        timeS: Double,
    ): CorridorRouteResult {
        val ffi = FfiComapsRoute(
            FfiComapsRouteCode.OK,
            spliced.lengthM,
            timeS,
            0.0,
            decodePolylinePairs(spliced.polyline).map { (lat, lon) -> FfiComapsLatLon(lat, lon) },
            null,
            spliced.turnsJson,
            spliced.turnsJson,
            0.0,
            0.0,
            "[]",
            "tunnel_splice",
            "[]",
        )
        val merged = toCorridor(ffi, endLat, endLon, profile, null)
        return base.copy(
            report = base.report
                .replace(Regex("distance_km=[-0-9.]+"), "distance_km=${"%.3f".format(Locale.US, merged.distanceKm)}")
                .replace(Regex("eta_minutes=[-0-9.]+"), "eta_minutes=${"%.1f".format(Locale.US, merged.etaMinutes)}"),
            distanceKm = merged.distanceKm,
            etaMinutes = merged.etaMinutes,
            routePolyline = merged.routePolyline,
            simSamplesJson = merged.simSamplesJson,
            maneuversJson = merged.maneuversJson,
        )
    }

    /**
     * Adds break POIs along a PASS route of at least 1 km and appends their report tokens.
     */
    private fun enrichBreakPois(
        result: CorridorRouteResult,
        profile: TravelProfile,
        locale: String,
        stillActive: () -> Boolean,
    ) {
        if (!result.report.contains("PASS") || result.routePolyline.isBlank()) return
        if (result.distanceKm < 1.0) return
        // Any failure while building only logs a warning; the result stays as it was.
        runCatching {
            MwmBreakPois.buildAlongPolyline(
                result.routePolyline,
                profile,
                result.distanceKm,
                locale,
                stillActive = stillActive,
            )
        }.onSuccess { enriched ->
            if (enriched.breakPoisJson != "[]" && enriched.breakPoisJson.isNotBlank()) {
                // The result is changed in place and only when the builder found POIs; report
                // tokens are added unless the report already has rest_place_count.
                result.breakPoisJson = enriched.breakPoisJson
                val sb = StringBuilder(result.report)
                if (!result.report.contains("rest_place_count=")) {
                    MwmBreakPois.appendReportTokens(sb, enriched)
                }
                result.report = sb.toString()
            }
        }.onFailure {
            Log.w("NaviPlan", "mwm_break_pois failed: ${it.message}")
        }
    }





    /**
     * Runs only on PASS results. It adds break POIs (changing base in place), DATEX lines,
     * soft-break lines and path flags, and queues the look-ahead seed. It returns a new result
     * that copies base except for the report and the break POIs.
     */
    private fun enrichMwmPlan(
        context: Context,
        profile: TravelProfile,
        base: CorridorRouteResult,
        ecoEnabled: Boolean,
    ): CorridorRouteResult {
        if (!base.report.contains("PASS")) {
            return base
        }
        RoutingPlanLog.progress(80, ecoEnabled, "mwm_enrich")
        val dataDir = NaviAppData.resolve(context)
        // The same 120 samples feed the DATEX refresh and the look-ahead seed.
        val samples = downsamplePolyline(base.routePolyline, 120)
        val locale = Locale.getDefault().language.ifBlank { "en" }
        // Break POIs found here are written into base.breakPoisJson and are treated below as core
        // break POIs.
        enrichBreakPois(base, profile, locale) { true }
        val pendingDatex = pendingDatexAnnotateExtra
        pendingDatexAnnotateExtra = null
        // Skipped when the report already has DATEX counts. Otherwise the lines left by the
        // avoidance stage are used, and a fresh refresh runs only when there are none.
        val datexExtra = if (base.report.contains("datex_impacts=")) {
            ""
        } else {
            pendingDatex ?: annotateDatex(context, dataDir, samples)
        }
        var (breakPoisJson, restExtra) = softBreakPoisJson(
            dataDir,
            profile,
            base.routePolyline,
            base.distanceKm,
            base.etaMinutes,
        )
        // Break POIs already supplied by the core win over the synthetic soft breaks.
        val coreBreakPois = base.breakPoisJson
        val hasCoreBreakPois = coreBreakPois.isNotBlank() && coreBreakPois != "[]"
        if (hasCoreBreakPois) {
            breakPoisJson = coreBreakPois
        }
        // Soft-break report lines are dropped only when core break POIs exist and the report
        // already carries rest tokens.
        if (hasCoreBreakPois && base.report.contains("rest_place_count=")) {
            restExtra = ""
        }
        val pathFlags = annotatePathFlagsFromTurns(base)
        // The new epoch supersedes any seed still queued from an earlier plan.
        val epoch = lookAheadSeedEpoch.incrementAndGet()
        val seedSamples = samples.toList()
        val distanceKm = base.distanceKm
        // Water is seeded first, then attractions. The epoch is checked before each step, so
        // listeners are notified only for a seed that ran to the end without being superseded.
        lookAheadSeedExecutor.execute {
            if (lookAheadSeedEpoch.get() != epoch) return@execute
            seedWaterFromComaps(seedSamples, distanceKm)
            if (lookAheadSeedEpoch.get() != epoch) return@execute
            seedAttractionsFromComaps(seedSamples, distanceKm)
            if (lookAheadSeedEpoch.get() != epoch) return@execute
            val distanceText = String.format(Locale.US, "%.1f", distanceKm)
            Log.i("NaviPlan", "mwm_enrich look-ahead seed done epoch=$epoch distance_km=$distanceText")
            notifyLookAheadSeedDone(epoch)
        }
        val report = buildString {
            append(base.report.trimEnd())
            append('\n')
            if (pathFlags.isNotBlank()) append(pathFlags)
            if (datexExtra.isNotBlank()) append(datexExtra)
            if (restExtra.isNotBlank()) append(restExtra)
            append("mwm_enrich_lookahead=async\n")
        }
        val datexLines = datexExtra.lineSequence().count()
        val breakPoiCount = runCatching { JSONArray(breakPoisJson).length() }.getOrDefault(0)
        val pathHead = pathFlags.lineSequence().firstOrNull() ?: ""
        Log.i(
            "NaviPlan",
            "mwm_enrich datex_lines=$datexLines break_pois=$breakPoiCount path=$pathHead lookahead=async epoch=$epoch",
        )
        return CorridorRouteResult(
            report,
            base.distanceKm,
            base.etaMinutes,
            base.cacheHit,
            base.coldBuildS,
            base.warmLoadS,
            base.routePolyline,
            base.poiLat,
            base.poiLon,
            base.poiName,
            base.poiIconKey,
            breakPoisJson,
            base.daysJson,
            base.simSamplesJson,
            base.maneuversJson,
            base.priorityPathSharePct,
            base.routeSegmentsJson,
            base.offTrailAdvisory,
            base.tollPolicy,
            base.padAttemptsJson,
            base.searchExpansions,
            base.searchTerminateReason,
            base.tollAvoidanceIncomplete,
            base.routeUsesTolls,
        )
    }

    /** Derives tunnel/ferry counts and fingerprints from the last turn list when the core report lacks them. */
    private fun annotatePathFlagsFromTurns(base: CorridorRouteResult): String {
        if (base.report.contains("route_tunnel_count=") || base.report.contains("route_ferry_legs=")) {
            return ""
        }
        var turns = runCatching { JSONArray(lastTurnsJson.ifBlank { "[]" }) }.getOrElse { JSONArray() }
        if (turns.length() <= 0) {
            turns = runCatching { JSONArray(base.maneuversJson.ifBlank { "[]" }) }.getOrElse { JSONArray() }
        }
        val tunnelFingerprints = ArrayList<String>()
        val ferryFingerprints = ArrayList<String>()
        var tunnelCount = 0
        var ferryLegs = 0
        var inTunnel = false
        var onFerry = false
        var tunnelKm = 0.0
        var ferryKm = 0.0
        for (i in 0 until turns.length()) {
            val turn = turns.optJSONObject(i) ?: continue
            val isTunnel = isForbiddenTunnelTurn(turn)
            val isFerry = turn.optBoolean("is_ferry", false)
            val legKm = turn.optDouble("dist_m", 0.0) / 1000.0
            val label = turn.optString("street").ifBlank {
                turn.optString("ref").ifBlank {
                    turn.optString("kind").ifBlank { "unnamed" }
                }
            }
            if (isTunnel) {
                if (!inTunnel) {
                    tunnelCount++
                    tunnelKm = 0.0
                }
                tunnelKm += legKm
                val fingerprint = "$label@${String.format(Locale.US, "%.2f", tunnelKm)}"
                if (tunnelFingerprints.size < tunnelCount) {
                    tunnelFingerprints.add(fingerprint)
                } else {
                    tunnelFingerprints[tunnelCount - 1] = fingerprint
                }
            }
            if (isFerry) {
                if (!onFerry) {
                    ferryLegs++
                    ferryKm = 0.0
                }
                ferryKm += legKm
                val fingerprint = "$label@${String.format(Locale.US, "%.2f", ferryKm)}"
                if (ferryFingerprints.size < ferryLegs) {
                    ferryFingerprints.add(fingerprint)
                } else {
                    ferryFingerprints[ferryLegs - 1] = fingerprint
                }
            }
            inTunnel = isTunnel
            onFerry = isFerry
        }
        return "route_tunnel_count=$tunnelCount\n" +
            "route_tunnel_fp=${tunnelFingerprints.joinToString("|")}\n" +
            "route_ferry_legs=$ferryLegs\n" +
            "route_ferry_fp=${ferryFingerprints.joinToString("|")}\n"
    }

    /**
     * Returns a zero-count summary when there are fewer than two samples, the plugin is off, or
     * the refresh or parse fails. Otherwise it summarises the active entries.
     */
    private fun annotateDatex(context: Context, dataDir: File, samples: List<Pair<Double, Double>>): String {
        if (samples.size < 2) {
            return "datex_impacts=0; datex_block=0; datex_penalize=0\n"
        }
        if (!MapHudPrefs.loadDatexPluginEnabled(context)) {
            return "datex_impacts=0; datex_block=0; datex_penalize=0\ndatex_mwm=plugin_off\n"
        }
        val samplesJson = latLonPairsToJson(samples)
        val cacheDir = File(dataDir, "datex_cache").absolutePath
        val refreshed = runCatching {
            datexRefreshJson(
                true,
                MapHudPrefs.loadDatexHost(context),
                MapHudPrefs.loadDatexPort(context).toUInt(),
                samplesJson,
                false,
                true,
                true,
                cacheDir,
            )
        }.getOrElse { e ->
            Log.w("NaviPlan", "mwm datex refresh failed: ${e.message}")
            return "datex_impacts=0; datex_block=0; datex_penalize=0\ndatex_mwm=refresh_failed\n"
        }
        val active = runCatching { JSONObject(refreshed) }.getOrNull()
            ?: return "datex_impacts=0; datex_block=0; datex_penalize=0\ndatex_mwm=parse_failed\n"
        return datexActiveToAnnotateExtra(active)
    }

    /**
     * Places a rest POI every interval along the route while more than 0.5 km remains. For
     * example, a 100 km bicycle route gets POIs at 28.24, 56.48 and 84.72 km, three in all.
     */
    private fun softBreakPoisJson(
        dataDir: File,
        profile: TravelProfile,
        polyline: String,
        distanceKm: Double,
        etaMinutes: Double,
    ): Pair<String, String> {
        if (!usesSoftBreaks(profile) || distanceKm < 1.0 || polyline.isBlank()) {
            return "[]" to "rest_place_count=0\nchunked_soft_breaks=skipped_profile\n"
        }
        val samples = samplePolylineKm(polyline)
        if (samples.size < 2) {
            return "[]" to "rest_place_count=0\nchunked_soft_breaks=no_samples\n"
        }
        val (intervalKm, intervalHours, icon, kind) = softBreakSpacing(dataDir, profile, distanceKm, etaMinutes)
        val pois = JSONArray()
        var alongKm = intervalKm
        while (alongKm < distanceKm - 0.5) {
            val (lat, lon) = interpolateAtKm(samples, alongKm)
            val name = when (profile) {
                TravelProfile.HIKING -> "Hiking rest"
                TravelProfile.BICYCLE, TravelProfile.BICYCLE_ELECTRIC -> "Cycle rest"
                else -> "Rest stop"
            }
            pois.put(
                JSONObject()
                    .put("name", name)
                    .put("lat", lat)
                    .put("lon", lon)
                    .put("kind", kind)
                    .put("icon", icon)
                    .put("along_km", alongKm),
            )
            alongKm += intervalKm
        }
        val intervalKmText = String.format(Locale.US, "%.1f", intervalKm)
        val intervalHoursText = String.format(Locale.US, "%.2f", intervalHours)
        val report = "chunked_soft_breaks=true; break_interval_km=$intervalKmText; break_interval_h=$intervalHoursText" +
            "\nrest_place_count=${pois.length()}\nchunked_rest_pauses=${pois.length()}" +
            "; break_pois_total=${pois.length()}\n"
        return pois.toString() to report
    }

    /**
     * Speed is distance divided by ETA hours, floored at 1 km/h. Hiking and bicycles use a fixed
     * distance and derive the hours from it. Cars use hours from the stored rest settings (2 h if
     * none, clamped to 1–12 h, 3 h or more becoming 1.5 h). For example, 300 km in 240 min at 2 h
     * gives 150 km.
     */
    private fun softBreakSpacing(
        dataDir: File,
        profile: TravelProfile,
        distanceKm: Double,
        etaMinutes: Double,
    ): SoftBreakSpacing =
        when (profile) {
            TravelProfile.HIKING -> {
                val speedKmh = (distanceKm / (etaMinutes / 60.0).coerceAtLeast(1e-6)).coerceAtLeast(1.0)
                SoftBreakSpacing(11.295, 11.295 / speedKmh, "shelter", "rest")
            }
            TravelProfile.BICYCLE, TravelProfile.BICYCLE_ELECTRIC -> {
                val speedKmh = (distanceKm / (etaMinutes / 60.0).coerceAtLeast(1e-6)).coerceAtLeast(1.0)
                SoftBreakSpacing(28.24, 28.24 / speedKmh, "picnic", "rest")
            }
            else -> {
                val settings = runCatching { loadCarRestSettings(dataDir.absolutePath) }.getOrNull()
                val breakHours = (settings?.breakIntervalHours ?: 2.0).coerceIn(1.0, 12.0)
                val intervalHours = (if (breakHours >= 3.0) 1.5 else breakHours).coerceIn(1.0, 12.0)
                val speedKmh = (distanceKm / (etaMinutes / 60.0).coerceAtLeast(1e-6)).coerceAtLeast(1.0)
                SoftBreakSpacing((speedKmh * intervalHours).coerceAtLeast(1.0), intervalHours, "fuel", "amenity")
            }
        }

    /**
     * Profiles not listed return false, so softBreakPoisJson reports them as skipped_profile.
     */
    internal fun usesSoftBreaks(profile: TravelProfile): Boolean =
        when (profile) {
            TravelProfile.MOTORCYCLE,
            TravelProfile.MOTORCYCLE_ELECTRIC,
            TravelProfile.HIKING,
            TravelProfile.BICYCLE,
            TravelProfile.BICYCLE_ELECTRIC,
            TravelProfile.CAR,
            TravelProfile.CAR_ELECTRIC,
            TravelProfile.MOBILE_HOME,
            -> true
            else -> false
        }

    /**
     * One probe per 8 km, at most 48, keeping hits within 850 m of the probe.
     */
    private fun seedAttractionsFromComaps(samples: List<Pair<Double, Double>>, distanceKm: Double) {
        seedComapsCategoryPois(
            samples,
            "category_tourism",
            "Tourism",
            "mwm-corridor-tourism",
            "mwm_attractions",
            lookAheadProbeCap(distanceKm, 48, 8.0),
            850.0,
        ) { h ->
            JSONObject()
                .put("name", h.name)
                .put("tourism", comapsHitToTourismTag(h.featureType, h.name))
        }
    }

    /**
     * One probe per 12 km, at most 16, keeping hits within 1200 m. A hit whose type or name passes
     * comapsHitLooksLikeSpring is also tagged as a spring.
     */
    private fun seedWaterFromComaps(samples: List<Pair<Double, Double>>, distanceKm: Double) {
        seedComapsCategoryPois(
            samples,
            "category_water",
            "Water",
            "mwm-corridor-water",
            "mwm_water",
            lookAheadProbeCap(distanceKm, 16, 12.0),
            1200.0,
        ) { h ->
            JSONObject()
                .put("name", h.name)
                .put("amenity", "drinking_water")
                .put("natural", if (comapsHitLooksLikeSpring(h.featureType, h.name)) "spring" else "")
        }
    }


    /**
     * How many look-ahead probes fit inside [distanceKm], one per [kmPerProbe] km,
     * clamped to [minCap]..[maxCap] (both at least 1).
     */
    internal fun lookAheadProbeCap(
        distanceKm: Double,
        maxCap: Int,
        kmPerProbe: Double,
        minCap: Int = 1,
    ): Int {
        // For example, 100 km at 8 km per probe gives ceil(12.5) = 13 probes, 500 km gives 63
        // clamped to 48, and 0 km gives 0 raised to the minimum of 1.
        val dist = distanceKm.coerceAtLeast(0.0)
        val byDistance = if (kmPerProbe <= 0.0) {
            maxCap
        } else {
            kotlin.math.ceil(dist / kmPerProbe).toInt()
        }
        return byDistance
            .coerceIn(minCap.coerceAtLeast(1), maxCap.coerceAtLeast(1))
    }

    /** COMAPS category search around route probes; nearby hits are ingested as look-ahead POIs. */
    private fun seedComapsCategoryPois(
        samples: List<Pair<Double, Double>>,
        categoryKey: String,
        fallbackQuery: String,
        ingestKind: String,
        logLabel: String,
        sampleStride: Int,
        maxDistanceM: Double,
        buildTags: (FfiSearchHit) -> JSONObject,
    ) {
        if (samples.isEmpty() || !ComapsSearchBridge.enabled()) return
        // Falls back to the plain query text when the category lookup fails or returns blank.
        val query = runCatching { comapsCategoryQuery(categoryKey, "") }.getOrNull()
            ?.trim()
            ?.takeIf { it.isNotBlank() }
            ?: fallbackQuery
        val stride = sampleStride.coerceAtLeast(1)
        // Picks every step-th sample and keeps the first stride of them. For example, 120 samples
        // with 13 probes gives step 9, indices 0, 9, …, 117, cut to 13 probes.
        val step = (samples.size / stride).coerceAtLeast(1)
        val sampled = samples.filterIndexed { i, _ -> i % step == 0 }.take(stride)
        val features = JSONArray()
        val seen = HashSet<String>()
        // Feature ids count down from here, so each feature in one call gets a distinct negative
        // id.
        var fid = -2_000_000L
        for ((la, lo) in sampled) {
            // Each probe asks for up to 20 hits; a failing search counts as no hits.
            val hits = runCatching {
                ComapsSearchBridge.searchCategory(query, la, lo, 20, "")
            }.getOrElse { emptyList() }
            for (h in hits) {
                if (!h.lat.isFinite() || !h.lon.isFinite()) continue
                if (h.name.isBlank()) continue
                // Hits farther than maxDistanceM from their own probe are dropped.
                if (haversineM(la, lo, h.lat, h.lon) > maxDistanceM) continue
                val dedupeKey = h.name.trim().lowercase(Locale.US) + "|" +
                    String.format(Locale.US, "", h.lat) + "|" +
                    String.format(Locale.US, "", h.lon)
                if (!seen.add(dedupeKey)) continue
                fid -= 1
                features.put(
                    JSONObject()
                        .put("", fid)
                        .put("lat", h.lat)
                        .put("lon", h.lon)
                        .put("name", h.name)
                        .put("tags", buildTags(h)),
                )
            }
        }
        if (features.length() == 0) {
            Log.i("NaviPlan", "$logLabel seed empty query=$query samples=${sampled.size} max_dist_m=$maxDistanceM")
            return
        }
        // An ingest failure is logged as records=null.
        val ingest = runCatching {
            poiLookaheadIngestFromJson(ingestKind, features.toString())
        }.getOrNull()
        Log.i(
            "NaviPlan",
            "$logLabel seeded=${features.length()} records=${ingest?.records} query=$query samples=${sampled.size} max_dist_m=$maxDistanceM",
        )
    }

    /**
     * Case-insensitive substring match on the type and name joined together; null arguments are
     * left out.
     */
    internal fun comapsHitLooksLikeSpring(featureType: String?, name: String?): Boolean {
        val hay = listOfNotNull(featureType, name).joinToString(" ").lowercase(Locale.US)
        return "spring" in hay || "kilde" in hay || "quelle" in hay
    }

    /**
     * Checked in order, so the first matching group wins and anything unmatched becomes
     * "attraction".
     */
    internal fun comapsHitToTourismTag(featureType: String?, name: String?): String {
        val hay = listOfNotNull(featureType, name).joinToString(" ").lowercase(Locale.US)
        return when {
            "viewpoint" in hay || "utsikt" in hay || "aussicht" in hay ||
                "scenic" in hay || "lookout" in hay || "overlook" in hay -> "viewpoint"
            "museum" in hay -> "museum"
            "artwork" in hay || "sculpture" in hay || "statue" in hay || "memorial" in hay -> "artwork"
            else -> "attraction"
        }
    }

    /**
     * Returns (second field, first field) pairs, which for "lon,lat" polylines means (lat, lon).
     * For example, 500 points with a maximum of 120 gives a step of about 4.19, so 120 evenly
     * spaced points are picked, and the last is forced to the final point.
     */
    private fun downsamplePolyline(polyline: String, maxPoints: Int): List<Pair<Double, Double>> {
        val pts = polyline
            .split(';')
            .mapNotNull { seg ->
                val p = seg.split(',')
                if (p.size == 2) {
                    val lat = p[0].toDoubleOrNull() ?: return@mapNotNull null
                    val lon = p[1].toDoubleOrNull() ?: return@mapNotNull null
                    lon to lat
                } else null
            }
        if (pts.size <= maxPoints) return pts
        val step = ((pts.size - 1).toDouble() / (maxPoints - 1).toDouble()).coerceAtLeast(1.0)
        val out = ArrayList<Pair<Double, Double>>(maxPoints)
        var i = 0.0
        while (out.size < maxPoints) {
            out.add(pts[i.toInt().coerceIn(0, pts.lastIndex)])
            i += step
        }
        if (out.last() != pts.last()) out[out.lastIndex] = pts.last()
        return out
    }

    /**
     * Triples of latitude, longitude and cumulative kilometres from the first parsed point;
     * malformed chunks are skipped.
     */
    private fun samplePolylineKm(polyline: String): List<Triple<Double, Double, Double>> {
        val pts = ArrayList<Triple<Double, Double, Double>>()
        var cum = 0.0
        var prev: Pair<Double, Double>? = null
        polyline.split(';').forEach { seg ->
            val p = seg.split(',')
            if (p.size != 2) return@forEach
            val lon = p[0].toDoubleOrNull() ?: return@forEach
            val lat = p[1].toDoubleOrNull() ?: return@forEach
            prev?.let { cum += haversineM(it.first, it.second, lat, lon) / 1000.0 }
            pts.add(Triple(lat, lon, cum))
            prev = lat to lon
        }
        return pts
    }

    /**
     * Linear interpolation in degrees between the two samples enclosing targetKm. Targets before
     * the start or past the end clamp to the first or last point, and a zero-length span returns
     * its start. An empty list gives (0, 0).
     */
    private fun interpolateAtKm(
        samples: List<Triple<Double, Double, Double>>,
        targetKm: Double,
    ): Pair<Double, Double> {
        if (samples.isEmpty()) return 0.0 to 0.0
        if (targetKm <= samples.first().third) return samples.first().let { it.first to it.second }
        for (i in 0 until samples.lastIndex) {
            val (la0, lo0, k0) = samples[i]
            val (la1, lo1, k1) = samples[i + 1]
            if (targetKm <= k1) {
                val span = (k1 - k0).takeIf { kotlin.math.abs(it) >= 1e-9 } ?: return la0 to lo0
                val u = (targetKm - k0) / span
                return (la0 + u * (la1 - la0)) to (lo0 + u * (lo1 - lo0))
            }
        }
        return samples.last().let { it.first to it.second }
    }

    /**
     * Writes "lon,lat" pairs joined by ';', the format decodePolylinePairs and samplePolylineKm
     * parse.
     */
    private fun pointsToPolyline(points: List<FfiComapsLatLon>): String {
        if (points.isEmpty()) return ""
        val sb = StringBuilder(points.size * 24)
        points.forEachIndexed { i, p ->
            if (i > 0) sb.append(';')
            sb.append(p.lon).append(',').append(p.lat)
        }
        return sb.toString()
    }

    private fun appendJsonArray(dest: JSONArray, json: String) {
        // Invalid JSON adds nothing, so one bad leg array does not fail the plan.
        val arr = runCatching { JSONArray(json.takeIf { it.isNotBlank() } ?: "[]") }.getOrNull() ?: return
        for (i in 0 until arr.length()) dest.put(arr.get(i))
    }

    /**
     * Builds cumulative vertex distances and about 800 simulation samples at the route's average
     * speed (clamped to 15–110 km/h, 60 when time or length is missing). It then places each
     * instruction at the first vertex whose cumulative distance reaches the summed dist_m. Turns
     * are paired with instructions by array position.
     */
    private fun buildManeuversAndSamples(route: FfiComapsRoute): Pair<String, String> {
        val emptyJson = "[]"
        val points = route.points
        val cumM = DoubleArray(points.size)
        for (i in 1 until points.size) {
            cumM[i] = cumM[i - 1] +
                haversineM(points[i - 1].lat, points[i - 1].lon, points[i].lat, points[i].lon)
        }
        val samples = JSONArray()
        val avgSpeedKmh = if (route.timeS > 0.0 && route.lengthM > 0.0) {
            (route.lengthM / route.timeS * 3.6).coerceIn(15.0, 110.0)
        } else {
            60.0
        }
        val speedLimits = runCatching {
            JSONArray(route.speedLimitsJson.takeIf { it.isNotBlank() } ?: "[]")
        }.getOrElse { JSONArray() }
        // Sample roughly 800 points along the route, always ending on the last point.
        val stride = (points.size / 800).coerceAtLeast(1)
        for (i in points.indices step stride) {
            samples.put(buildManeuversAndSamplesSampleJson(speedLimits, points, cumM, avgSpeedKmh, i, stride))
        }
        if (points.isNotEmpty() && (points.size - 1) % stride != 0) {
            samples.put(buildManeuversAndSamplesSampleJson(speedLimits, points, cumM, avgSpeedKmh, points.size - 1, 1))
        }
        val instructions = runCatching {
            JSONArray(route.instructionsJson.takeIf { it.isNotBlank() } ?: "[]")
        }.getOrElse { JSONArray() }
        val turns = runCatching {
            JSONArray(route.turnsJson.takeIf { it.isNotBlank() } ?: emptyJson)
        }.getOrElse { JSONArray() }
        val maneuvers = JSONArray()
        val turnIndices = ArrayList<Int>()
        var distM = 0.0
        for (i in 0 until instructions.length()) {
            val ins = instructions.optJSONObject(i) ?: continue
            val turn = turns.optJSONObject(i)
            distM += ins.optDouble("dist_m", 0.0)
            val idx = indexAtCum(cumM, distM)
            if (ins.optString("kind") != "destination") turnIndices.add(idx)
            val p = points.getOrNull(idx) ?: points.lastOrNull()
            // Per-turn flags take precedence over the instruction's own.
            val isFerry = if (turn != null && turn.has("is_ferry")) {
                turn.optBoolean("is_ferry", false)
            } else {
                ins.optBoolean("is_ferry", false)
            }
            val isTunnel = if (turn != null && turn.has("is_tunnel")) {
                turn.optBoolean("is_tunnel", false)
            } else {
                ins.optBoolean("is_tunnel", false)
            }
            maneuvers.put(
                JSONObject()
                    .put("lat", p?.lat ?: 0.0)
                    .put("lon", p?.lon ?: 0.0)
                    .put("cum_m", distM)
                    .put("kind", ins.optString("kind", "unknown"))
                    .put("street", ins.optString("street", ""))
                    .put(
                        "roundabout_exit",
                        if (ins.isNull("roundabout_exit")) JSONObject.NULL else ins.opt("roundabout_exit"),
                    )
                    .put("text_nb", ins.optString("text_nb", ""))
                    .put("text_en", ins.optString("text_en", ""))
                    .put("voice_nb", ins.optString("voice_nb", ins.optString("voice", "")))
                    .put("voice_en", ins.optString("voice_en", ins.optString("voice", "")))
                    .put("is_ferry", isFerry)
                    .put("is_tunnel", isTunnel),
            )
        }
        // Distinct indices only. Index 0 and anything outside the point list are dropped, so a
        // maneuver mapped to the first vertex is never a turn point.
        turnIdx = turnIndices.distinct().filter { it >= 1 && it < points.size }.toIntArray()
        return Pair(maneuvers.toString(), samples.toString())
    }


    /** Laveste positive fartsgrense i `window` oppføringer fra `startIdx`; -2 hvis startoppføringen er -2. */
    private fun buildManeuversAndSamplesLimitAt(
        ms: JSONArray,
        startIdx: Int,
        window: Int,
    ): Int {
        // For example, entries [-1, 80, 60] with a window of 3 give 60, and [-2, -1] give -2.
        val end = minOf(window + startIdx, ms.length())
        var best = -1
        for (i in startIdx until end) {
            val lim = ms.optInt(i, -1)
            if (lim > 0 && (best < 0 || lim < best)) best = lim
        }
        if (best < 0 && startIdx < ms.length() && ms.optInt(startIdx, -1) == -2) return -2
        return best
    }

    /**
     * Speed-limit entries are indexed like points. The start index is clamped to the last entry,
     * and the window is the sample stride, so a sample sees the lowest limit among the points it
     * stands for. maxspeed_kmh is added only for a positive limit.
     */
    private fun buildManeuversAndSamplesSampleJson(
        ms: JSONArray,
        points: List<FfiComapsLatLon>,
        cumM: DoubleArray,
        maxSpeedKmh: Double,
        sampleIdx: Int,
        lookaheadM: Int,
    ): JSONObject {
        val limitIdx = sampleIdx.coerceAtMost((ms.length() - 1).coerceAtLeast(0))
        var limitKmh = buildManeuversAndSamplesLimitAt(ms, limitIdx, lookaheadM)
        return JSONObject()
            .put("lat", points[sampleIdx].lat)
            .put("lon", points[sampleIdx].lon)
            .put("cum_m", cumM[sampleIdx])
            .put("speed_kmh", maxSpeedKmh)
            .put("highway", JSONObject.NULL)
            .put("maxspeed_posted", limitKmh > 0)
            .also { if (limitKmh > 0) it.put("maxspeed_kmh", limitKmh.toDouble()) }
    }

    private fun missingLeavesFor(ctx: Context, points: List<Pair<Double, Double>>): CorridorRouteResult? {
        val leaves = linkedSetOf<String>()
        for ((la, lo) in points) {
            // A failed or blank leaf lookup is skipped instead of counted as missing.
            val leaf = runCatching { comapsLeafForPoint(la, lo) }.getOrNull()
            if (!leaf.isNullOrBlank()) leaves.add(leaf)
        }
        return missingResult(ctx, leaves)
    }

    /** Sampler linjen mellom A og B — store rutene krysser mange kart-blad. */
    private fun missingLeavesAlong(
        ctx: Context,
        fromLat: Double,
        fromLon: Double,
        toLat: Double,
        toLon: Double,
    ): CorridorRouteResult? {
        val leaves = linkedSetOf<String>()
        collectLeavesAlong(fromLat, fromLon, toLat, toLon, leaves)
        return missingResult(ctx, leaves)
    }

    private fun collectLeavesAlong(
        fromLat: Double,
        fromLon: Double,
        toLat: Double,
        toLon: Double,
        into: MutableSet<String>,
    ) {
        val km = haversineM(fromLat, fromLon, toLat, toLon) / 1000.0
        // One probe per 8 km of straight-line distance, 2 to 240 steps, with both endpoints
        // included. For example, 100 km gives 12 steps (13 probes), and 3000 km gives 375, capped
        // to 240.
        val steps = (km / 8.0).toInt().coerceIn(2, 240)
        for (i in 0..steps) {
            val t = i.toDouble() / steps.toDouble()
            val la = fromLat + (toLat - fromLat) * t
            val lo = fromLon + (toLon - fromLon) * t
            val leaf = runCatching { comapsLeafForPoint(la, lo) }.getOrNull()
            if (!leaf.isNullOrBlank()) into.add(leaf)
        }
    }

    /** Returnerer (blad uten kjøretøygrenser, blad med bare delvis dekning). */
    private fun vehicleLimitsCoverage(ctx: Context, leaves: Collection<String>): Pair<List<String>, List<String>> {
        if (leaves.isEmpty()) return emptyList<String>() to emptyList()
        // If the native check throws, every leaf is treated as missing its vehicle limits.
        val missing = runCatching { comapsLeavesMissingVehicleLimits(leaves.toList()) }.getOrDefault(leaves.toList())
        val bundled = leaves.filter { it.isNotBlank() && it !in missing }
        // Partial leaves are drawn only from leaves that do have bundled limits.
        val partial = VehicleLimitsCoverageStore.partialLeaves(ctx, bundled).filter { it !in missing }
        return missing to partial
    }

    private fun vehicleLimitsReportLines(missing: List<String>?, partial: List<String> = emptyList()): String {
        if (missing == null) return ""
        return buildString {
            // true only when no leaf is missing limits and none has partial coverage.
            append("vehicle_limits_ok=${missing.isEmpty() && partial.isEmpty()}\n")
            if (missing.isNotEmpty()) {
                append("vehicle_limits_missing=${missing.joinToString(",")}\n")
            }
            if (partial.isNotEmpty()) {
                append("vehicle_limits_partial=${partial.joinToString(",")}\n")
            }
        }
    }

    /**
     * Returns null when there are no leaves or none is missing; otherwise a failure report listing
     * them, with underscores shown as spaces in the message.
     */
    private fun missingResult(ctx: Context, leaves: Collection<String>): CorridorRouteResult? {
        if (leaves.isEmpty()) return null
        val missing = MwmMapDownloader.missing(ctx, leaves)
        if (missing.isEmpty()) return null
        val log = missing.joinToString(",")
        Log.i(TAG, "missing maps: $log")
        return failCorridor(
            buildString {
                appendLine("TEST_KIND=PLAN_MWM_ROUTE")
                appendLine("FAIL: Missing maps: ${missing.joinToString(", ") { it.replace('_', ' ') }}")
                appendLine("PLANNER=mwm")
                appendLine("comaps_route_code=NEED_MORE_MAPS")
                appendLine("missing_leaves=$log")
            },
        )
    }

    /**
     * Binary search for the first index whose cumulative distance reaches targetM, or the last
     * index if none does. For example, [0, 120, 300] with a target of 150 gives 2.
     */
    private fun indexAtCum(cumM: DoubleArray, targetM: Double): Int {
        if (cumM.isEmpty()) return 0
        var lo = 0
        var hi = cumM.lastIndex
        while (lo < hi) {
            val mid = (lo + hi) / 2
            if (cumM[mid] < targetM) lo = mid + 1 else hi = mid
        }
        return lo
    }

    private data class SoftBreakSpacing(
        val intervalKm: Double,
        val intervalH: Double,
        val icon: String,
        val kind: String,
    )

    /**
     * result is null when the attempt produced no usable route. count is the number of
     * forbidden-tunnel runs on the attempt's route, and spliced marks the window-splice path.
     */
    private data class TunnelAttemptOutcome(
        val result: CorridorRouteResult?,
        val turnsJson: String,
        val count: Int,
        val routeChanged: Boolean,
        val nativeCalled: Boolean,
        val spliced: Boolean,
    )

    private data class DatexBlockHit(
        val id: String,
        val lat: Double,
        val lon: Double,
        val xsi: String,
    )

    /**
     * Great-circle distance on a sphere of radius 6371 km; one degree of latitude comes to about
     * 111.2 km.
     */
    private fun haversineM(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val phi1 = Math.toRadians(lat1); val phi2 = Math.toRadians(lat2)
        val dLat = Math.toRadians(lat2 - lat1); val dLon = Math.toRadians(lon2 - lon1)
        val h = sin(dLat / 2).let { it * it } +
            cos(phi1) * cos(phi2) * sin(dLon / 2).let { it * it }
        return 2 * 6_371_000.0 * atan2(sqrt(h), sqrt(1 - h))
    }
}
