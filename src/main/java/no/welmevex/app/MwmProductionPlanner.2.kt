package no.welmevex.app

import android.content.Context
import android.util.Log
import java.util.Locale
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.abs
import org.json.JSONArray
import org.json.JSONObject
import uniffi.navi.CorridorRouteResult
import uniffi.navi.FfiComapsLatLon
import uniffi.navi.FfiComapsRoute
import uniffi.navi.FfiComapsRouteCode
import uniffi.navi.TravelProfile

object MwmProductionPlanner {
    private val cancelGeneration = AtomicLong(0)
    @Volatile
    private var turnKey: Int = 0


    /** True when the cancel generation has moved past [gen]. */
    private fun planCancelled(gen: Long): Boolean = cancelGeneration.get() != gen

    @Volatile
    private var lastRouteStyle: Int = 0

    private fun planFinish(
        rideStyle: Boolean,
        bicycleCommute: Boolean,
        bicycleWetlandAvoid: Boolean,
        context: Context,
        avoidRegionMwmIds: LinkedHashSet<String>,
        profile: TravelProfile,
        result: CorridorRouteResult,
    ): CorridorRouteResult {
        // Annotation runs only for a ride-style plan with at least one bicycle option. Every other
        // case returns the result unchanged.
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
        // An odd trailing value in latlon is ignored by this integer division.
        val pointCount = latlon.size / 2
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
        // Dividing km/h by 3.6 gives m/s: hiking at 4.5 km/h is 1.25 m/s, so a 1000 m track gets
        // an ETA of 800 s.
        val etaS = lengthM / (speedKmh / 3.6)
        val cueDestination = JSONObject()
            .put("kind", "destination")
            .put("dist_m", lengthM)
            .put("street", endLabel)
            .put("text_nb", "Du er ved slutten av sporet")
            .put("text_en", "You are at the end of the track")
            .put("voice_nb", "Du er ved slutten av sporet")
            .put("voice_en", "You are at the end of the track")
        val route = FfiComapsRoute(
            FfiComapsRouteCode.OK,
            lengthM,
            etaS,
            0.0,
            (0 until pointCount).map {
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
        // The last pair starts at index (n-1)*2. For 3 points that is index 4, giving lat 4 and
        // lon 5.
        val endOffset = (pointCount - 1) * 2
        return toCorridor(route, latlon[endOffset], latlon[endOffset + 1], profile)
    }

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
        // turnKey is updated before the code check, so failed routes change it too.
        turnKey = polyline.hashCode()
        val vehicleTagsMissing = vehicleLimitsCoverage?.first
        val vehicleTagsPartial = vehicleLimitsCoverage?.second.orEmpty()
        // Vehicle-limit lines go into both the fail report and the pass report. A null coverage
        // gives a null missing list and an empty partial list.
        if (route.code != FfiComapsRouteCode.OK) {
            val reason = route.errorMessage?.takeIf { it.isNotBlank() }
                ?: "CoMaps route failed: $codeName"
            return failCorridor(
                "TEST_KIND=PLAN_MWM_ROUTE\nFAIL: $reason\nPLANNER=mwm\n" +
                    "comaps_route_code=$codeName\n" +
                    vehicleLimitsReportLines(vehicleTagsMissing, vehicleTagsPartial),
            )
        }
        val km = route.lengthM / 1000.0
        // A time of zero or less falls back to the distance-based estimate.
        val etaM = if (route.timeS > 0) {
            route.timeS / 60.0
        } else {
            // Minutes per kilometre when the router gave no time.
            val speedKmh = when (profile) {
                TravelProfile.HIKING -> 16.0
                TravelProfile.BICYCLE, TravelProfile.BICYCLE_ELECTRIC -> 4.0
                else -> 1.2
            }
            // These factors are minutes per kilometre despite the name: 5 km gives 80 min hiking,
            // 20 min by bicycle and 6 min otherwise.
            km * speedKmh
        }
        val report = buildString {
            append("TEST_KIND=PLAN_MWM_ROUTE\n")
            append("PLANNER=mwm\n")
            append("PASS\n")
            // Locale.US keeps a dot as the decimal separator whatever the device locale is.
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
     * This matches the success shape with zero distance, an empty polyline and status "fail".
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

    private fun detourViaForBlock(
        samples: List<Pair<Double, Double>>,
        blockLat: Double,
        blockLon: Double,
        offsetM: Double,
        leftSide: Double,
    ): Pair<Double, Double>? {
        // A single sample gives no bearing, so null is returned and the caller skips the via.
        if (samples.size < 2) return null
        var bestIdx = 0
        var bestDist = Double.MAX_VALUE
        samples.forEachIndexed { index, (lat, lon) ->
            val d = NaviMath.haversineM(lat, lon, blockLat, blockLon)
            // The strict comparison keeps the first of equally near samples.
            if (d < bestDist) {
                bestDist = d
                bestIdx = index
            }
        }
        // The travel direction is taken from up to four samples either side of the nearest one,
        // clamped at the ends, so one noisy sample cannot swing the bearing.
        val iPrev = (bestIdx - 4).coerceAtLeast(0)
        val iNext = (bestIdx + 4).coerceAtMost(samples.lastIndex)
        val (prevLat, prevLon) = samples[iPrev]
        val (nextLat, nextLon) = samples[iNext]
        val bearing = NaviMath.bearingDeg(prevLat, prevLon, nextLat, nextLon)
        // A negative leftSide offsets the via 90° anticlockwise of the travel bearing. Any other
        // value, zero included, offsets it clockwise.
        val perp = if (leftSide < 0) {
            NaviMath.normalizeBearing(bearing - 90.0)
        } else {
            NaviMath.normalizeBearing(bearing + 90.0)
        }
        return NaviMath.destinationPoint(blockLat, blockLon, perp, offsetM)
    }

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
        // Only a passing first plan is checked. Fail reports carry no PASS token.
        if (!first.report.contains("PASS")) {
            return first
        }
        if (!MapHudPrefs.loadDatexPluginEnabled(context)) {
            return first
        }
        // Fewer than two decoded points gives no direction to offset from, so the first route
        // stands.
        val firstPoints = decodePolylinePairs(first.routePolyline)
        if (firstPoints.size < 2) {
            return first
        }
        val blocks = loadOnRouteDatexBlocks(context, firstPoints)
        if (blocks.isEmpty()) {
            Log.i("NaviPlan", "mwm datex avoid: no Block on first-pass corridor")
            return first
        }
        val beforeKm = first.distanceKm
        val beforeEtaMin = first.etaMinutes
        val beforePoly = polylineFingerprint(first.routePolyline)
        Log.i(
            "NaviPlan",
            "mwm datex avoid: blocks=${blocks.size} before_km=$beforeKm hash=$beforePoly",
        )
        // While simulating, try a single cheap candidate; otherwise sweep
        // offsets × sides, capped at six attempts.
        val simulating = NaviMapTestHooks.simulatingActive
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
        var attempt = 0
        candidateLoop@ for (off in offsetTrials) {
            for (side in sideSigns) {
                // The counter rises before the via check, so candidates with no usable via still
                // use up the budget. The full sweep is 3 offsets × 2 sides = 6, which exactly
                // meets the cap, and simulation makes one attempt.
                if (++attempt > budget) break@candidateLoop
                // Only the first two blocks get a detour via. The report lines further down still
                // list every block.
                val detourVias = blocks.take(2).mapNotNull { block ->
                    detourViaForBlock(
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
                    datexAvoid = false,
                )
                if (!second.report.contains("PASS")) continue
                val secondPoly = polylineFingerprint(second.routePolyline)
                val minClearanceM = minClearanceM(second.routePolyline, blocks)
                val distKm = abs(second.distanceKm - beforeKm)
                // A route counts as changed when its length moves by at least 250 m or its
                // polyline fingerprint differs.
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
                    // trimEnd avoids a blank line between the planner report and the appended
                    // block lines.
                    second.report = second.report.trimEnd() + "\n" + report
                    Log.i("NaviPlan", "mwm datex avoid OK $reportTail")
                    markDatexRerouteHooks(beforeKm, second.distanceKm, beforePoly, secondPoly, blocks)
                    return second
                }
                // bestMinDist starts at -1, so any rerouted candidate qualifies. The strict
                // comparison keeps the earliest candidate when clearances tie.
                if (rerouted && minClearanceM > bestMinDist) {
                    bestResult = second
                    bestReport = reportTail
                    bestMinDist = minClearanceM
                }
            }
        }
        // No candidate reached 150 m clearance; still accept the best
        // reroute when it keeps at least 40 m from every block.
        var recovered = bestResult
        // This fallback is reached only when no candidate reached 150 m. A best candidate under 40
        // m is dropped and the first route is kept.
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
            return recovered
        }
        // On failure the first route is returned with its report extended. That mutates the same
        // result that was passed in.
        recovered = first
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
        markDatexRerouteHooks(beforeKm, beforeKm, beforePoly, beforePoly, blocks, applied = false)
        recovered.report = recovered.report.trimEnd() + "\n" + failedReport
        Log.w("NaviPlan", "mwm datex avoid FAILED blocks=${blocks.size}")
        return recovered
    }

}
