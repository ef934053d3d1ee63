package no.welmevex.app

import java.util.Locale
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import org.json.JSONArray
import org.json.JSONObject

/*
 * Pure helpers for the tunnel-avoidance reroute: leg cache keys, round stepping,
 * `detour_via` encoding, splicing an avoid leg into a tunnel window of the base route,
 * and the admission check for a spliced route.
 */

/** The quantized cache key. */
fun tunnelLegCacheKey(
    fromLat: Double, fromLon: Double, toLat: Double, toLon: Double, flags: TunnelLegFlags
): TunnelLegCacheKey = TunnelLegCacheKey(
    fromLatE7 = quantizeE7(fromLat),
    fromLonE7 = quantizeE7(fromLon),
    toLatE7 = quantizeE7(toLat),
    toLonE7 = quantizeE7(toLon),
    flags = flags,
)

/** Quantizes a [tunnelLegCacheKey] endpoint to 1e-7°. */
private fun quantizeE7(deg: Double): Long = Math.round(deg * 1e7)

/**
 * Decides how the round loop goes on after a candidate splice: [TunnelRoundStep.FINISH]
 * when the geometry changed and no tunnel runs remain, [TunnelRoundStep.ADVANCE_ROUND]
 * when it changed and crosses strictly fewer runs than [beforeCount], and
 * [TunnelRoundStep.KEEP_TRYING] otherwise.
 */
fun tunnelRoundStep(beforeCount: Int, afterCount: Int, geometryChanged: Boolean): TunnelRoundStep {
    // Unchanged geometry never counts as progress, even when the run count dropped. Example: 3 → 2
    // with new geometry advances the round, and 3 → 0 finishes.
    if (geometryChanged && afterCount < beforeCount) {
        return if (afterCount <= 0) TunnelRoundStep.FINISH else TunnelRoundStep.ADVANCE_ROUND
    }
    return TunnelRoundStep.KEEP_TRYING
}

/**
 * Encodes an ordered list of (lat, lng) anchors as the `detour_via=` param value:
 * `lng,lat` pairs at `%.6f` joined by `;`.
 */
fun detourViaPolyline(vias: List<Pair<Double, Double>>): String =
    vias.joinToString(";") { (lat, lng) -> "%.6f,%.6f".format(Locale.US, lng, lat) }

/** Short identity for one `detour_via` anchor list: hash and length of its encoded form. */
fun detourViaFingerprint(vias: List<Pair<Double, Double>>): String {
    val s = detourViaPolyline(vias)
    // %08x prints the hash as eight hex digits, with negatives in two's complement. The length
    // separates equal-hash strings of different length. Anchors that agree to 1e-6° encode equally
    // and share a fingerprint.
    return "%08x:len=%d".format(Locale.US, s.hashCode(), s.length)
}

/** Records [fingerprint] in [seen]; returns true when it was already there. */
fun skipKnownDetour(seen: MutableSet<String>, fingerprint: String): Boolean = !seen.add(fingerprint)

/**
 * Widens the tunnel run `[runStartM, runEndM]` by [marginM] on each side, clamped to the
 * route. Null = un-spliceable: a degenerate range, a window shorter than 50 m, longer than
 * 15 km or longer than 35% of the route, or a via point lying inside the window.
 */
fun spliceWindowMeters(
    runStartM: Double,
    runEndM: Double,
    routeLengthM: Double,
    viaAlongM: List<Double>,
    marginM: Double = 200.0,
): Pair<Double, Double>? {
    // Example: a run at 1000–1400 m on a 10 000 m route with the default margin gives 800–1600 m,
    // well inside the 3 500 m budget.
    if (runEndM <= runStartM || routeLengthM <= 0.0) return null
    val lo = (runStartM - marginM).coerceAtLeast(0.0)
    val hi = (runEndM + marginM).coerceAtMost(routeLengthM)
    val extent = hi - lo
    // The 15 km cap is checked before the 35 % budget, so the cap is the binding limit only on
    // routes longer than about 42.9 km.
    if (extent < 50.0 || extent > 15_000.0) return null
    val legBudget = routeLengthM * 0.35
    if (extent > legBudget) return null
    // A via point more than 30 m inside the window would be cut out by the splice.
    if (viaAlongM.any { it > lo + 30.0 && it < hi - 30.0 }) return null
    return lo to hi
}

/**
 * Swaps the route interval `[windowStartM, windowEndM]` of [polyline]/[turnsJson] for the
 * avoid leg [windowPolyline]/[windowTurnsJson].
 *
 * - Geometry: the base points up to the window start, the avoid leg's points, then the
 *   base points from the window end on; a junction point repeated at either seam is
 *   dropped.
 * - Turns: see [spliceTurns].
 *
 * Returns null — caller keeps the base route — when the window or the avoid leg is
 * degenerate, or the avoid leg brings no turns.
 */
fun spliceTunnelWindow(
    polyline: String,
    turnsJson: String,
    windowStartM: Double,
    windowEndM: Double,
    windowPolyline: String,
    windowTurnsJson: String,
    windowLengthM: Double
): SplicedGeometry? {
    // windowLengthM is only checked here; the geometry and the returned length both come from the
    // polylines.
    if (windowEndM <= windowStartM || windowLengthM <= 0.0 || windowLengthM > 80_000.0) return null

    val basePts = polylineSamples(polyline)
    val winPts = polylineSamples(windowPolyline)
    if (basePts.size < 2 || winPts.size < 2) return null

    val headPts = mutableListOf<Pair<Double, Double>>()
    val tailPts = mutableListOf<Pair<Double, Double>>()
    // Base points exactly at a window edge stay on that side, and points strictly inside are
    // dropped. The window meters must be on the same scale as the cumulative haversine distance
    // from polylineSamples.
    for ((lat, lon, d) in basePts) {
        if (d <= windowStartM) headPts += lat to lon
        if (d >= windowEndM) tailPts += lat to lon
    }
    val outPts = ArrayList<Pair<Double, Double>>(headPts.size + winPts.size + tailPts.size)
    outPts.addAll(headPts)
    // Seam points within 1e-5° on both axes (about 1.1 m of latitude) count as one point and are
    // written once.
    val winFrom = if (outPts.isNotEmpty() && samePoint(outPts.last(), winPts.first().let { it.first to it.second })) 1 else 0
    for (i in winFrom until winPts.size) outPts += winPts[i].first to winPts[i].second
    val tailFrom = if (tailPts.isNotEmpty() && outPts.isNotEmpty() && samePoint(outPts.last(), tailPts.first())) 1 else 0
    for (i in tailFrom until tailPts.size) outPts += tailPts[i]
    if (outPts.size < 2) return null

    val outTurns = spliceTurns(turnsJson, windowStartM, windowEndM, windowTurnsJson) ?: return null

    // Written back as lon,lat at full Double precision, the order polylineSamples reads.
    val outPolyline = outPts.joinToString(";") { (lat, lon) -> "$lon,$lat" }
    return SplicedGeometry(outPolyline, outTurns, polylineLengthM(outPts))
}

/**
 * Base turns ending before the window start are kept and the one straddling it is trimmed
 * to its part before the window; the avoid leg's turns (without its destination turn)
 * follow; then base turns starting at the window end are kept and the one straddling it
 * is trimmed to its part after the window. Null when the avoid leg brings no turns.
 */
private fun spliceTurns(
    turnsJson: String,
    windowStartM: Double,
    windowEndM: Double,
    windowTurnsJson: String
): String? {
    // Each turn's dist_m is the length of its own segment, and running sums place it on the route.
    // Example: dist_m 300, 500, 400 with a window at 400–900 m gives 300, 100, the avoid turns,
    // then 300.
    val baseTurns = jsonTurns(turnsJson)
    val outTurns = JSONArray()
    var cursor = 0.0
    for (i in 0 until baseTurns.length()) {
        val t = baseTurns.optJSONObject(i) ?: continue
        // Negative dist_m counts as 0. The 0.5 m slack keeps a turn that ends at the window edge
        // whole.
        val end = cursor + t.optDouble("dist_m", 0.0).coerceAtLeast(0.0)
        if (end <= windowStartM + 0.5) {
            outTurns.put(JSONObject(t.toString()))
        } else if (cursor < windowStartM - 0.5 && end > windowStartM + 0.5) {
            val keep = windowStartM - cursor
            // Only the copy gets the trimmed dist_m, so the base array is never altered. Remnants
            // of 1 m or less are dropped.
            if (keep > 1.0) outTurns.put(JSONObject(t.toString()).put("dist_m", keep))
        }
        cursor = end
    }
    val winTurns = jsonTurns(windowTurnsJson)
    var inserted = 0
    for (i in 0 until winTurns.length()) {
        val t = winTurns.optJSONObject(i) ?: continue
        // The avoid leg's destination turn is skipped because the base tail continues the route.
        if (t.optString("kind") == "destination") continue
        outTurns.put(JSONObject(t.toString()))
        inserted++
    }
    if (inserted == 0) return null
    cursor = 0.0
    for (i in 0 until baseTurns.length()) {
        val t = baseTurns.optJSONObject(i) ?: continue
        val end = cursor + t.optDouble("dist_m", 0.0).coerceAtLeast(0.0)
        // A base turn straddling both window edges is emitted twice, trimmed once on each side.
        if (cursor >= windowEndM - 0.5) {
            outTurns.put(JSONObject(t.toString()))
        } else if (cursor < windowEndM - 0.5 && end > windowEndM + 0.5) {
            val keep = end - windowEndM
            if (keep > 1.0) outTurns.put(JSONObject(t.toString()).put("dist_m", keep))
        }
        cursor = end
    }
    return outTurns.toString()
}

/**
 * Admission check for a spliced route: it must cross strictly fewer tunnel runs than the
 * base it edits, and every run label it still crosses must be one the base crossed.
 */
fun acceptTunnelSplice(beforeTurns: String, splicedTurns: String): Boolean {
    val crossedBefore = MwmProductionPlanner.tunnelRunCount(beforeTurns)
    if (MwmProductionPlanner.tunnelRunCount(splicedTurns) >= crossedBefore) return false
    // Labels are matched as a multiset: each run crossed after the splice consumes one crossed
    // before. Example: before A, B, A accepts A, A but rejects A, A, A or C.
    val pool = tunnelRunLabels(beforeTurns).toMutableList()
    for (label in tunnelRunLabels(splicedTurns)) {
        val i = pool.indexOf(label)
        if (i < 0) return false // a label the pre-splice route never crossed — rejected
        pool.removeAt(i)
    }
    return true
}

/**
 * The forbidden-run labels of a turn list. Adjacent forbidden turns fold into one run,
 * labeled by its first turn's `street`, else `ref`, else "unnamed"; a later turn of the
 * run with a non-blank `street` replaces the label.
 */
fun tunnelRunLabels(turnsJson: String): List<String> {
    val arr = jsonTurns(turnsJson)
    val labels = mutableListOf<String>()
    var inRun = false
    for (i in 0 until arr.length()) {
        // A non-object entry is skipped without ending the current run.
        val t = arr.optJSONObject(i) ?: continue
        if (!isForbiddenTunnelTurn(t)) {
            inRun = false
            continue
        }
        // Example: a forbidden turn with ref R1, then one with street X, a plain turn, then a
        // forbidden turn with no names gives X, unnamed.
        val label = t.optString("street").ifBlank { t.optString("ref").ifBlank { "unnamed" } }
        if (!inRun) labels += label else if (t.optString("street").isNotBlank()) labels[labels.lastIndex] = label
        inRun = true
    }
    return labels
}

/**
 * Blank or malformed JSON yields an empty array, so a bad base turn list splices to the avoid
 * turns alone.
 */
private fun jsonTurns(json: String): JSONArray = runCatching {
    JSONArray(json.ifBlank { "[]" })
}.getOrDefault(JSONArray())

/** Decode a `lon,lat;lon,lat` polyline into (lat, lon, cumulative-meters) samples. */
private fun polylineSamples(polyline: String): List<Triple<Double, Double, Double>> {
    val out = mutableListOf<Triple<Double, Double, Double>>()
    var prevLat = 0.0
    var prevLon = 0.0
    var cum = 0.0
    var first = true
    // Entries that are not two numbers are skipped, and distance then runs from the last good
    // point, so a trailing ';' is harmless.
    for (pair in polyline.split(';')) {
        val p = pair.split(',')
        if (p.size != 2) continue
        val lon = p[0].toDoubleOrNull() ?: continue
        val lat = p[1].toDoubleOrNull() ?: continue
        if (!first) cum += haversineM(prevLat, prevLon, lat, lon)
        out += Triple(lat, lon, cum)
        prevLat = lat
        prevLon = lon
        first = false
    }
    return out
}

private fun polylineLengthM(points: List<Pair<Double, Double>>): Double {
    var total = 0.0
    for (i in 1 until points.size) {
        total += haversineM(points[i - 1].first, points[i - 1].second, points[i].first, points[i].second)
    }
    return total
}

private fun samePoint(a: Pair<Double, Double>, b: Pair<Double, Double>): Boolean =
    abs(a.first - b.first) < 1e-5 && abs(a.second - b.second) < 1e-5

private fun haversineM(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
    val p1 = Math.toRadians(lat1)
    val p2 = Math.toRadians(lat2)
    val dphi = Math.toRadians(lat2 - lat1)
    val dlam = Math.toRadians(lon2 - lon1)
    val a = sin(dphi / 2) * sin(dphi / 2) + cos(p1) * cos(p2) * sin(dlam / 2) * sin(dlam / 2)
    // Mean Earth radius in meters; 0.001° of latitude comes to about 111 m.
    return 6_371_000.0 * 2 * atan2(sqrt(a), sqrt(1 - a))
}

/**
 * False only for a round that made no native calls, skipped primary candidates, did not
 * consider the opposite side and has one.
 */
fun tunnelAvoidRoundIsStall(
    nativeCalls: Int,
    skippedPrimary: Int,
    oppositeConsidered: Boolean,
    hasOtherSide: Boolean
): Boolean {
    return !(nativeCalls == 0 && skippedPrimary > 0 && !oppositeConsidered && hasOtherSide)
}
