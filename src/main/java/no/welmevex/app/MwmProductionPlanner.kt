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

object MwmProductionPlanner {
  private const val TAG = "NaviPlan"
  private const val CYCLING_MAIN_BREAK_KM = 28.24
  private const val DEFAULT_SIM_KMH = 60.0
  private const val HIKING_MAIN_BREAK_KM = 11.295
  private const val MAX_SIM_KMH = 110.0
  private const val MIN_SIM_KMH = 15.0

  @Volatile
  var lastRouteStyle: Int = 0
    private set

  @Volatile
  private var pendingDatexAnnotateExtra: String? = null

  @Volatile
  private var tunnelLegCache: TunnelLegCache? = null

  private val cancelGeneration = AtomicLong(0L)
  private val lookAheadSeedEpoch = AtomicLong(0L)

  private val lookAheadSeedCompletedEpoch = AtomicLong(0L)
  private val lookAheadSeedListeners = CopyOnWriteArrayList<(Long) -> Unit>()
  /**
   * A single daemon thread runs seeds one at a time and does not keep the process alive.
   */
  private val lookAheadSeedExecutor = Executors.newSingleThreadExecutor { r ->
    Thread(r, "mwm-lookahead-seed").apply { isDaemon = true }
  }
  @Volatile
  private var turnKey: Int = 0
  @Volatile
  private var turnIdx: IntArray = IntArray(0)

  @Volatile
  private var lastTurnsJson: String = "[]"

  /** Cached turn point indices for [polyline], or null when none match. */
  fun lastTurnPointIndices(polyline: String): IntArray? {
    // The cache is matched by string hash only. A blank polyline or an empty index array yields
    // null.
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

  fun shouldUse(context: Context): Boolean {
    if (!MwmClientBootstrap.isEnabled) return false
    if (!comapsNativeAvailable() || !MwmClientBootstrap.nativeLoaded) return false
    // This may open the session as a side effect through ensureOpen.
    return comapsSessionIsOpen() || ComapsSessionBootstrap.isOpen() ||
      ComapsSessionBootstrap.ensureOpen(context, false)
  }

  /** Epoch of the last finished MWM look-ahead seed. */
  fun lookAheadSeedCompletedEpoch(): Long = lookAheadSeedCompletedEpoch.get()

  fun addLookAheadSeedListener(listener: (Long) -> Unit) {
    lookAheadSeedListeners.add(listener)
  }

  fun removeLookAheadSeedListener(listener: (Long) -> Unit) {
    lookAheadSeedListeners.remove(listener)
  }

  private fun notifyLookAheadSeedDone(epoch: Long) {
    lookAheadSeedCompletedEpoch.set(epoch)
    NaviMapTestHooks.lookAheadSeedCompletedEpoch = epoch
    // The completed epoch is stored before any listener runs. Listeners are invoked on the main
    // thread, and runCatching keeps an exception thrown by one listener out of the main loop.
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
    // Both counters move together, so an in-flight plan and a pending look-ahead seed are
    // invalidated at once.
    cancelGeneration.incrementAndGet()
    lookAheadSeedEpoch.incrementAndGet()
  }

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
    // Collects the map leaves crossed by every leg. Early failure returns also pass it to the
    // finish step, so a report lists what had been visited so far.
    val visitedLeaves = LinkedHashSet<String>()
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
    // Captured once per call. cancel() bumps the counter, so any later mismatch means this plan
    // has been superseded.
    val myGen = cancelGeneration.get()
    fun cancelled(): Boolean = cancelGeneration.get() != myGen
    // Set before routing, so it reflects the requested profile even if planning later fails.
    // Hiking is 1, bicycles are 2, everything else is 0.
    lastRouteStyle = when (profile) {
      TravelProfile.HIKING -> 1
      TravelProfile.BICYCLE, TravelProfile.BICYCLE_ELECTRIC -> 2
      else -> 0
    }
    val pts = ArrayList<Pair<Double, Double>>(vias.size + 2)
    pts.add(startLat to startLon)
    pts.addAll(vias)
    pts.add(endLat to endLon)
    // Leaf coverage is checked for all points before any session option is changed.
    val missing = missingLeavesFor(context, pts)
    if (missing != null) return planFinish(missing)

    // The early returns above exit before the active flag is set. From here on, finally always
    // resets it.
    setMwmProductionPlannerActive(true)
    // Only the call that created the tunnel cache clears it in finally. A cache that already
    // exists is reused and left for its creator to clear.
    val ownsTunnelCache = if (tunnelLegCache == null && avoidTunnels && applyTunnelAvoidance) {
      tunnelLegCache = TunnelLegCache()
      true
    } else {
      false
    }
    try {
      // Eco mode also prefers non-motorway roads. This combined flag is what the session and cache
      // key see as avoiding motorways.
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
      comapsSessionSetTurnsLocale(loc)
      comapsSessionSetBikeWetland(bikeWetland)
      val vlPath = NaviAppData.resolve(context).absolutePath
      val storedVl = runCatching { loadVehicleLimits(vlPath) }.getOrNull()
      val vl = VehicleRestrictionUi.appliesStoredLimits(profile)
      if (vl && storedVl != null) {
        comapsSessionSetVehicle(storedVl)
      } else {
        // All-null limits replace any vehicle left in the session by an earlier plan.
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
      // Stored limits go into the cache key only when they were applied to the session. This keeps
      // cached legs consistent with the vehicle actually routed.
      val vehicleKey = tunnelVehicleKey(profile, if (vl) storedVl else null)
      val tunnelFlags = TunnelLegFlags(
        profile = profileName,
        avoidTolls = avoidTolls,
        avoidMotorways = preferNonMotorway,
        avoidFerries = avoidFerries,
        avoidTunnels = false,
        optimize = optStr,
        wetlandHook = wetlandHook,
        turnsLocale = loc,
        vehicleKey = vehicleKey,
      )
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
      var mode = "Unknown"
      // Each leg runs from pts[i] to pts[i + 1]. For example, two vias give three legs over four
      // points.
      for (i in 0 until legs) {
        // Checked before and after each leg, so a cancel during a slow leg discards its result.
        if (cancelled()) {
          return planFinish(cancelledCorridor())
        }
        val (a0, o0) = pts[i]
        val (a1, o1) = pts[i + 1]
        collectLeavesAlong(a0, o0, a1, o1, visitedLeaves)
        val route = routeLegCached(tunnelFlags, comapsProfile, a0, o0, a1, o1, tunnelFlags.wetlandHook)
        if (cancelled()) {
          return planFinish(cancelledCorridor())
        }
        if (route.code != FfiComapsRouteCode.OK) {
          RouteClimbSource.publishIfOk(route)
          // A more specific missing-leaf report wins when one is found. Otherwise the route's own
          // failure code is reported.
          if (route.code == FfiComapsRouteCode.NEED_MORE_MAPS) {
            val leafMiss = missingLeavesAlong(context, a0, o0, a1, o1)
            if (leafMiss != null) return planFinish(leafMiss)
          }
          return planFinish(
            toCorridor(route, endLat, endLon, profile, vehicleLimitsCoverage(context, visitedLeaves)),
          )
        }
        RouteClimbSource.publishIfOk(route)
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
        appendJsonArray(turnsJ, route.turnsJson)
        appendJsonArray(instrJ, route.instructionsJson)
        appendJsonArray(elevJ, route.elevationJson)
        appendJsonArray(speedJ, route.speedLimitsJson)
      }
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
      RouteClimbSource.publishComaps(RouteClimbSource.fromComaps(ascent, descent, merged.elevationJson))
      var result = toCorridor(merged, endLat, endLon, profile, vehicleLimitsCoverage(context, visitedLeaves))
      // A cancel that arrives after all legs have finished skips the datex and tunnel passes. The
      // merged route is still enriched and returned rather than discarded.
      if (cancelled()) {
        return planFinish(enrichMwmPlan(context, profile, result, ecoEnabled))
      }
      // With datex avoidance off, the tunnel detour pass and enrichMwmPlan are skipped as well.
      if (!applyDatexAvoidance) {
        return planFinish(result)
      }
      // Cleared so the datex pass does not start with an extra left over from an earlier plan.
      pendingDatexAnnotateExtra = null
      RoutingPlanLog.progress(15, ecoEnabled, "mwm_datex")
      result = avoidDatexBlocks(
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
        avoidTunnels = avoidTunnels,
        turnsLocale = turnsLocale,
        bikeWetland = bikeWetland,
        ecoEnabled = ecoEnabled,
        initial = result,
      )
      // Tunnel detours only run on a route whose report passed.
      if (avoidTunnels && applyTunnelAvoidance && result.report.contains("PASS")) {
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
          initial = result,
        )
      }
      return planFinish(enrichMwmPlan(context, profile, result, ecoEnabled))
    } finally {
      if (ownsTunnelCache) {
        tunnelLegCache = null
      }
      setMwmProductionPlannerActive(false)
    }
  }
}
