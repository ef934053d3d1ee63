package no.welmevex.app

import android.content.Context
import android.util.Log
import org.json.JSONArray
import org.json.JSONObject
import uniffi.navi.CorridorRouteResult
import uniffi.navi.FfiComapsLatLon
import uniffi.navi.comapsLeafForPoint
import uniffi.navi.comapsLeavesMissingVehicleLimits
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Production **MWM** planner.
 */
object MwmProductionPlanner {

    private const val TAG = "NaviPlan"

    /** Laveste positive fartsgrense i `window` oppføringer fra `startIdx`; -2 hvis startoppføringen er -2. */
    private fun buildManeuversAndSamplesLimitAt(
        ms: JSONArray,
        startIdx: Int,
        window: Int,
    ): Int {
        val end = minOf(window + startIdx, ms.length())
        var best = -1
        for (i in startIdx until end) {
            val lim = ms.optInt(i, -1)
            if (lim > 0 && (best < 0 || lim < best)) best = lim
        }
        // -2 is returned only when the window holds no positive limit and the start entry itself
        // is -2. For example, [-2, 80] with window 2 still gives 80.
        if (best < 0 && startIdx < ms.length() && ms.optInt(startIdx, -1) == -2) return -2
        return best
    }

    private fun buildManeuversAndSamplesSampleJson(
        ms: JSONArray,
        points: List<FfiComapsLatLon>,
        cumM: DoubleArray,
        maxSpeedKmh: Double,
        sampleIdx: Int,
        lookaheadM: Int,
    ): JSONObject {
        // Clamps the sample index into the range of ms. When ms is empty this gives 0, and the
        // lookup then returns -1.
        val limitIdx = sampleIdx.coerceAtMost((ms.length() - 1).coerceAtLeast(0))
        // The window counts entries of ms starting at limitIdx.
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
        // The linked set drops duplicate leaves and keeps first-seen order. Blank or failed
        // lookups are skipped.
        val leaves = linkedSetOf<String>()
        for ((la, lo) in points) {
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
        // Steps are one per 8 km, clamped to 2..240, and 0..steps samples steps+1 points. For
        // example, 100 km gives 12 steps (13 points about 8.3 km apart), and 5000 km caps at 240
        // steps (about 20.8 km apart).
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
        // If the native lookup throws, every leaf is treated as missing vehicle limits.
        val missing = runCatching { comapsLeavesMissingVehicleLimits(leaves.toList()) }.getOrDefault(leaves.toList())
        val bundled = leaves.filter { it.isNotBlank() && it !in missing }
        // A leaf already counted as missing is never also reported as partial.
        val partial = VehicleLimitsCoverageStore.partialLeaves(ctx, bundled).filter { it !in missing }
        return missing to partial
    }

    private fun vehicleLimitsReportLines(missing: List<String>?, partial: List<String> = emptyList()): String {
        // A null list yields no report lines, and two empty lists yield vehicle_limits_ok=true.
        if (missing == null) return ""
        return buildString {
            append("vehicle_limits_ok=${missing.isEmpty() && partial.isEmpty()}\n")
            if (missing.isNotEmpty()) {
                append("vehicle_limits_missing=${missing.joinToString(",")}\n")
            }
            if (partial.isNotEmpty()) {
                append("vehicle_limits_partial=${partial.joinToString(",")}\n")
            }
        }
    }

    private fun missingResult(ctx: Context, leaves: Collection<String>): CorridorRouteResult? {
        // Null means there is nothing to download, either because no leaves were found or because
        // none are missing.
        if (leaves.isEmpty()) return null
        val missing = MwmMapDownloader.missing(ctx, leaves)
        if (missing.isEmpty()) return null
        val log = missing.joinToString(",")
        Log.i(TAG, "missing maps: $log")
        return failCorridor(
            buildString {
                appendLine("TEST_KIND=PLAN_MWM_ROUTE")
                // Underscores become spaces only in the human-readable line, while missing_leaves
                // keeps the raw leaf names.
                appendLine("FAIL: Missing maps: ${missing.joinToString(", ") { it.replace('_', ' ') }}")
                appendLine("PLANNER=mwm")
                appendLine("comaps_route_code=NEED_MORE_MAPS")
                appendLine("missing_leaves=$log")
            },
        )
    }

    private fun indexAtCum(cumM: DoubleArray, targetM: Double): Int {
        if (cumM.isEmpty()) return 0
        var lo = 0
        var hi = cumM.lastIndex
        while (lo < hi) {
            val mid = (lo + hi) / 2
            // Finds the first index whose cumulative distance is at least targetM, or lastIndex
            // when targetM is past the end. For example, [0, 50, 120] with target 60 gives 2.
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

    private fun haversineM(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val phi1 = Math.toRadians(lat1); val phi2 = Math.toRadians(lat2)
        val dLat = Math.toRadians(lat2 - lat1); val dLon = Math.toRadians(lon2 - lon1)
        val h = sin(dLat / 2).let { it * it } +
            cos(phi1) * cos(phi2) * sin(dLon / 2).let { it * it }
        /**
         * Uses 6,371,000 m as the mean Earth radius.
         */
        return 2 * 6_371_000.0 * atan2(sqrt(h), sqrt(1 - h))
    }

}
