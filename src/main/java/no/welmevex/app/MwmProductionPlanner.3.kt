package no.welmevex.app

import android.content.Context
import android.util.Log
import java.util.Locale
import kotlin.jvm.internal.Ref
import uniffi.navi.CorridorRouteResult
import uniffi.navi.TravelProfile

// This file is an excerpt of the MwmProductionPlanner object. It covers the tunnel-avoidance
// rerouting loop, which retries detours around tunnels on the corridor and commits an attempt when
// it reduces the tunnels, plus the helpers that build and score those attempts. Members used here
// but declared in other parts of the object:
//   private constructor()
//   internal fun tunnelRunCount(turnsJson: String): Int
//   internal fun longestTunnelRun(s: String, s1: String, list: List<Pair<Double, Double>>? = null): TunnelRunTarget?
//   internal fun tunnelFpSummary(turnsJson: String): String
//   private fun detourViaForBlock(pts: List<Pair<Double, Double>>, blockLat: Double, blockLon: Double, offsetM: Double, side: Double): Pair<Double, Double>?
//   private fun mergeViasByRouteOrder(startLat: Double, startLon: Double, endLat: Double, endLon: Double, userVias: List<Pair<Double, Double>>, detours: List<Pair<Double, Double>>): List<Pair<Double, Double>>
//   private fun decodePolylinePairs(polyline: String): List<Pair<Double, Double>>
//   private fun polylineFingerprint(polyline: String): String
//   private fun viaAlongMeters(polyline: String, lat: Double, lon: Double): Double
//   private fun corridorWithSplicedGeometry(profile: TravelProfile, endLat: Double, endLon: Double, base: CorridorRouteResult, spliced: SplicedGeometry, timeS: Double): CorridorRouteResult
//   private fun samplePolylineKm(polyline: String): List<Triple<Double, Double, Double>>
//   private fun interpolateAtKm(samples: List<Triple<Double, Double, Double>>, targetKm: Double): Pair<Double, Double>
//   private class TunnelAttemptOutcome
//   plan(...)
object MwmProductionPlanner {
    @Volatile
    private var tunnelLegCache: TunnelLegCache? = null

    /** Turns JSON of the most recent [plan] result. */
    @Volatile
    private var lastTurnsJson: String = "[]"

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
        // Only a corridor whose report contains PASS is rerouted. Any other result is returned
        // untouched, with no tunnel line added to its report.
        if (!base.report.contains("PASS")) return base
        // This relies on lastTurnsJson still holding the turns of base. If another plan call ran
        // in between, the count would describe a different route.
        val tunnelsBefore = tunnelRunCount(lastTurnsJson)
        if (tunnelsBefore <= 0) {
            Log.i("NaviPlan", "mwm tunnel avoid: no tunnels on first-pass corridor")
            return base
        }
        val offsetsTriedLog = StringBuilder()
        // These Ref holders let commitTunnelAttempt and the attempt helpers update the round state
        // in place. The same instances must be passed to every helper.
        val best = Ref.ObjectRef<CorridorRouteResult>().apply { element = base }
        val turnsLatest = Ref.ObjectRef<String>().apply { element = lastTurnsJson }
        val tunnelCount = Ref.IntRef().apply { element = tunnelsBefore }
        val roundsStalled = Ref.IntRef()
        var roundsRun = 0
        var oppositeRetries = 0
        val splicePathAccepted = Ref.IntRef()

        val seenDetourFps = HashSet<String>()
        var attemptsUsed = 0
        var anchorsOnLongest = 0
        val offSideBias = 1.0
        val bikeDetourBlock =
            profile == TravelProfile.HIKING ||
                profile == TravelProfile.BICYCLE ||
                profile == TravelProfile.BICYCLE_ELECTRIC
        val isSimulating = NaviMapTestHooks.simulatingActive
        // Bike and hike corridors of 180 km or more get fewer rounds and calls, because every
        // attempt replans a long route.
        val bikeLongDetour =
            bikeDetourBlock && base.distanceKm >= 180.0
        val offsetsBlock = when {
            isSimulating -> listOf(1500.0)
            bikeDetourBlock -> listOf(1500.0, 3000.0, 5000.0, 8000.0, 12000.0, 16000.0, 20000.0)
            else -> listOf(1500.0, 3000.0, 5000.0)
        }
        // Simulation tries only one side and one offset, so a test run makes at most two native
        // calls.
        val detourSides = if (isSimulating) listOf(offSideBias) else listOf(offSideBias, -offSideBias)
        val roundsBase = when {
            isSimulating -> 1
            bikeLongDetour -> 4
            bikeDetourBlock -> 8
            else -> 3
        }
        // This caps native calls within a single round, not across the whole loop. The cap is
        // checked against attemptsThisRound, which restarts at zero each round.
        val callsMax = when {
            isSimulating -> 2
            bikeLongDetour -> 8
            bikeDetourBlock -> 36
            else -> 12
        }

        while (tunnelCount.element > 0 && roundsRun < roundsBase) {
            val round = roundsRun + 1
            val targetRun = longestTunnelRun(turnsLatest.element, best.element.routePolyline)
            val midpoints = targetRun?.anchors.orEmpty()
            // If the first round finds no anchors, base is returned at once with its own
            // incomplete line. In later rounds the loop just stops, and the summary below reports
            // the best result found so far.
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
            // A route with fewer than two points ends the loop with no attempt in this round.
            if (refPts.size < 2) {
                roundsRun = round
                break
            }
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

            val defaultSide = detourSides.first()
            val fallbackSide = detourSides.getOrNull(1)
            val escalation = TunnelSideEscalation(offsetsThisRound, defaultSide, fallbackSide)
            val acceptedThisRound = Ref.BooleanRef()

            var step = escalation.next(false)
            while (step != null && attemptsThisRound < callsMax) {
                val (offset, side) = step
                if (side != defaultSide) sawOppositeSideOffer = true
                val detours = ArrayList<Pair<Double, Double>>()
                for (mid in midpoints) {
                    val d = detourViaForBlock(refPts, mid.first, mid.second, offset, side) ?: continue
                    detours.add(d)
                }
                // No anchor produced a detour at this offset and side. No native call was made, so
                // this step does not count toward callsMax.
                if (detours.isEmpty()) {
                    step = escalation.next(false)
                    continue
                }
                val fp = detourViaFingerprint(detours)
                // A detour set already tried in any round is skipped without a call. Skips on the
                // default side are counted because the stall test below uses them.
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

                // A null from the splice path means that path was not used, or would not have been
                // accepted. In that case the same detours go through a full replan, so one step
                // can call native planning twice.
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

                // Only steps that reached native planning use up the budget. A full replan whose
                // report lacks PASS still counts.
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

                // An attempt is committed as soon as tunnelRoundStep stops saying KEEP_TRYING and
                // a route exists. The remaining offsets of the round are then dropped.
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
                    break
                }
                // The flag is true only when the default side was tried and left the route
                // unchanged. The escalation receives it when picking the next offset and side.
                step = escalation.next(side == defaultSide && !outcome.routeChanged)
            }

            roundsRun = round
            if (!acceptedThisRound.element) {
                // A round that made native calls restores the one-repeat allowance. Only rounds
                // that are not a stall may repeat, and at most once in a row.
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
                    // Bike and hike stop after two rounds in a row without progress, or three when
                    // the run is under 500 m. Other profiles stop after their first stalled round.
                    val steelCap = if (bikeDetourBlock && longLeg > 0 && longLeg < 500.0) 3 else 2
                    if (!bikeDetourBlock || roundsStalled.element >= steelCap) break
                }
                continue
            }
            if (tunnelCount.element == 0) break
            oppositeRetries = 0
        }

        lastTurnsJson = turnsLatest.element
        val fpAfter = tunnelFpSummary(turnsLatest.element)
        val offsetsTried = offsetsTriedLog.toString().ifEmpty { "-" }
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
            // The best attempt is returned only if it removed at least one tunnel. Otherwise the
            // unchanged base is returned, with the failure line added.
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

    private fun commitTunnelAttempt(
        best: Ref.ObjectRef<CorridorRouteResult>,
        turnsLatest: Ref.ObjectRef<String>,
        tunnelCount: Ref.IntRef,
        roundsStalled: Ref.IntRef,
        acceptedThisRound: Ref.BooleanRef,
        splicePathAccepted: Ref.IntRef,
        outcome: TunnelAttemptOutcome,
    ) {
        // An outcome without a route changes nothing. The round is not marked accepted.
        val accepted = outcome.result ?: return
        best.element = accepted
        turnsLatest.element = outcome.turnsJson
        // The committed turns are also written back to lastTurnsJson, so later plan probes that
        // restore it return to this route.
        lastTurnsJson = outcome.turnsJson
        tunnelCount.element = outcome.count
        roundsStalled.element = 0
        acceptedThisRound.element = true
        if (outcome.spliced) splicePathAccepted.element += 1
    }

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
        // plan overwrites lastTurnsJson with the candidate's turns. The candidate turns are read
        // from it before it is set back to the current best on every path.
        val cand = plan(
            context, profile, startLat, startLon, endLat, endLon,
            vias = candidateVias,
            avoidMotorways = avoidMotorways,
            avoidTolls = avoidTolls,
            avoidFerries = avoidFerries,
            turnsLocale = turnsLocale,
            bikeWetland = bikeWetland,
            avoidTunnels = true,
            restoreRecommendedVias = false,
            forceUserConstraints = false,
            ecoEnabled = ecoEnabled,
            isReroute = false,
        )
        // The failed probe is still reported with nativeCalled true, so it uses up the round's
        // call budget.
        if (!cand.report.contains("PASS")) {
            lastTurnsJson = turnsLatest.element
            return TunnelAttemptOutcome(null, turnsLatest.element, tunnelCount.element, false, true, false)
        }
        val candCount = tunnelRunCount(lastTurnsJson)
        val candTurnsJson = lastTurnsJson
        lastTurnsJson = turnsLatest.element
        // The route counts as changed if its polyline fingerprint differs or its length moved by
        // at least 0.25 km.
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
        // Splicing is used only for bike and hike profiles, and never while simulating. Every
        // other case goes straight to a full replan.
        if (!bikeDetourBlock || isSimulating) return null
        val viaMeters = vias.map { (vlat, vlon) ->
            viaAlongMeters(best.element.routePolyline, vlat, vlon)
        }
        val windowM = spliceWindowMeters(
            tunnelStartM = targetRun.startM,
            tunnelEndM = targetRun.endM,
            totalLegM = best.element.distanceKm * 1000.0,
            viaAlongMetersList = viaMeters,
        ) ?: return null
        val origPts = samplePolylineKm(best.element.routePolyline)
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
            restoreRecommendedVias = false,
            forceUserConstraints = false,
            ecoEnabled = ecoEnabled,
            isReroute = false,
        )
        // The sub-route's turns are saved before lastTurnsJson is set back to the current best.
        val subTurns = lastTurnsJson
        lastTurnsJson = turnsLatest.element
        // A sub-route longer than 80 km is rejected, and a full replan is used instead.
        if (!sub.report.contains("PASS") || sub.distanceKm > 80.0) return null
        val spliced = spliceTunnelWindow(
            original = best.element.routePolyline,
            originalTurnsJson = turnsLatest.element,
            windowAM = windowM.first,
            windowBM = windowM.second,
            replacementPolyline = sub.routePolyline,
            replacementTurnsJson = subTurns,
            replacementTotalM = sub.distanceKm * 1000.0,
        ) ?: return null
        if (!acceptTunnelSplice(turnsLatest.element, spliced.turnsJson)) return null
        val windowA = windowM.first
        val windowB = windowM.second
        // The new ETA keeps the share of the old ETA outside the window and adds the sub-route
        // ETA. Example: old route 100 km at 60 min with a 10 km window and a 12 min sub-route
        // gives 3600·0.9 + 720 = 3960 s.
        val oldWindowM = (windowB - windowA).coerceAtLeast(0.0)
        // The 1 m floor keeps the ratio finite for a zero-length route.
        val oldTotalM = (best.element.distanceKm * 1000.0).coerceAtLeast(1.0)
        val beforeM = (oldTotalM - oldWindowM).coerceAtLeast(0.0)
        val etaS = best.element.etaMinutes * 60.0 * (beforeM / oldTotalM) +
            sub.etaMinutes * 60.0
        val candidate = corridorWithSplicedGeometry(
            profile, endLat, endLon, best.element, spliced, etaS,
        )
        val candCount = tunnelRunCount(spliced.turnsJson)
        val routeChanged = polylineFingerprint(candidate.routePolyline) != beforeFp ||
            kotlin.math.abs(candidate.distanceKm - beforeKm) >= 0.25
        // A splice the caller would not commit returns null, so the same detours still get a full
        // replan.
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

    private fun tunnelAvoidProgressPct(
        round: Int,
        maxRounds: Int,
        attempt: Int,
        maxAttempts: Int,
    ): Int {
        // This maps round and attempt into 20..74, leaving 75 for the finish. Example: round 2 of
        // 3, attempt 3, 12 calls per round gives perRound 12, total 36, done 15. Then 15/36·54 =
        // 22 (truncated), plus 20 gives 42.
        val perRound = maxAttempts.coerceAtLeast(1)
        val total = perRound * maxRounds.coerceAtLeast(1)
        // The cap keeps an extra repeat round from pushing progress past its share.
        val done = ((round - 1).coerceAtLeast(0) * perRound + attempt.coerceAtLeast(0)).coerceAtMost(total)
        return (20 + (done.toDouble() / total.coerceAtLeast(1) * 54).toInt()).coerceIn(20, 74)
    }
}
