package no.welmevex.app

import android.util.Log
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject
import uniffi.navi.FfiComapsLatLon
import uniffi.navi.FfiComapsRoute
import uniffi.navi.FfiSearchHit
import uniffi.navi.comapsCategoryQuery
import uniffi.navi.poiLookaheadIngestFromJson

object MwmProductionPlanner {

    /** Non-destination maneuver indices into the last built route's points. */
    @Volatile
    private var turnIdx: IntArray = IntArray(0)

    /**
     * How many look-ahead probes fit inside [distanceKm], one per [kmPerProbe] km,
     * clamped to [minCap]..[maxCap] (both at least 1).
     */
    internal fun lookAheadProbeCap(
        distanceKm: Double,
        maxCap: Int,
        kmPerProbe: Double,
        minCap: Int,
    ): Int {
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
        val query = runCatching { comapsCategoryQuery(categoryKey, "") }.getOrNull()
            ?.trim()
            ?.takeIf { it.isNotBlank() }
            ?: fallbackQuery
        val stride = sampleStride.coerceAtLeast(1)
        val step = (samples.size / stride).coerceAtLeast(1)
        val sampled = samples.filterIndexed { i, _ -> i % step == 0 }.take(stride)
        val features = JSONArray()
        val seen = HashSet<String>()
        var fid = -2_000_000L
        for ((la, lo) in sampled) {
            val hits = runCatching {
                ComapsSearchBridge.searchCategory(query, la, lo, 20, "")
            }.getOrElse { emptyList() }
            for (h in hits) {
                if (!h.lat.isFinite() || !h.lon.isFinite()) continue
                if (h.name.isBlank()) continue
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
        val ingest = runCatching {
            poiLookaheadIngestFromJson(ingestKind, features.toString())
        }.getOrNull()
        Log.i(
            "NaviPlan",
            "$logLabel seeded=${features.length()} records=${ingest?.records} query=$query samples=${sampled.size} max_dist_m=$maxDistanceM",
        )
    }

    internal fun comapsHitLooksLikeSpring(featureType: String?, name: String?): Boolean {
        val hay = listOfNotNull(featureType, name).joinToString(" ").lowercase(Locale.US)
        return "spring" in hay || "kilde" in hay || "quelle" in hay
    }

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

    private fun downsamplePolyline(polyline: String, maxPoints: Int): List<Pair<Double, Double>> {
        val pts = polyline
            .split(*charArrayOf())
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

    private fun samplePolylineKm(polyline: String): List<Triple<Double, Double, Double>> {
        val pts = ArrayList<Triple<Double, Double, Double>>()
        var cum = 0.0
        var prev: Pair<Double, Double>? = null
        polyline.split(*charArrayOf()).forEach { seg ->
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
        val arr = runCatching { JSONArray(json.takeIf { it.isNotBlank() } ?: "[]") }.getOrNull() ?: return
        for (i in 0 until arr.length()) dest.put(arr.get(i))
    }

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
                    .put("", distM)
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
        turnIdx = turnIndices.distinct().filter { it >= 1 && it < points.size }.toIntArray()
        return Pair(maneuvers.toString(), samples.toString())
    }
}
