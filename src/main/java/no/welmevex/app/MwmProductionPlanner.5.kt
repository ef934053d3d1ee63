package no.welmevex.app

import android.util.Log
import kotlin.jvm.Volatile
import kotlin.math.cos
import kotlin.math.sqrt
import org.json.JSONArray
import org.json.JSONObject
import uniffi.navi.CorridorRouteResult
import uniffi.navi.FfiComapsLatLon
import uniffi.navi.FfiComapsProfile
import uniffi.navi.FfiComapsRoute
import uniffi.navi.FfiComapsRouteCode
import uniffi.navi.FfiVehicleLimits
import uniffi.navi.TravelProfile
import uniffi.navi.comapsSessionRoute
import java.util.Locale

object MwmProductionPlanner {
    @Volatile
    private var tunnelLegCache: TunnelLegCache? = null

    private fun datexActiveToAnnotateExtra(json: JSONObject): String {
        val active = json.optJSONArray("active") ?: JSONArray()
        var block = 0
        var penalize = 0
        val constraints = StringBuilder()
        for (i in 0 until active.length()) {
            val h = active.optJSONObject(i) ?: continue
            // Lowercased so impact matching ignores case. Entries with any other impact are
            // neither counted nor listed.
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
            // "active" counts every entry, including ones skipped above. A missing array counts as
            // zero.
            append("datex_mwm=overlay_apply; active=${active.length()}; warning=${json.optString("warning")}\n")
            append(constraints)
        }
    }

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
        // The segment spans the neighbours of the closest point, clamped at both ends of the list.
        val i0 = (bestIdx - 1).coerceAtLeast(0)
        val i1 = (bestIdx + 1).coerceAtMost(pts.lastIndex)
        if (i0 == i1) return null
        val (alat, alon) = pts[i0]
        val (blat, blon) = pts[i1]
        val dlatc = blat - alat
        val dlonc = blon - alon
        val len = sqrt(dlatc * dlatc + dlonc * dlonc)
        // Identical neighbouring points give no direction, so no via is produced.
        if (len < 1e-9) return null
        val mPerLat = 111_320.0
        // Longitude metres shrink with cos(lat). The 0.2 floor caps the scale-up near the poles.
        // At 60° one degree is about 55,660 m.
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
        /** Relative progress of a via between start and end, used as the sort key. */
        fun key(viaLat: Double, viaLon: Double): Double {
            val startToVia = haversineM(startLat, startLon, viaLat, viaLon)
            val viaToEnd = haversineM(viaLat, viaLon, endLat, endLon)
            // Progress runs from 0 at the start toward 1 at the end. The +1 m keeps the divisor
            // nonzero when start, via and end coincide. Example: 3 km from start and 7 km to end
            // gives 3000 / 10001 ≈ 0.30.
            return startToVia / (viaToEnd + startToVia + 1.0)
        }
        // sortedBy is stable, so on equal keys user vias stay ahead of detours.
        return (userVias + detours).sortedBy { (viaLat, viaLon) -> key(viaLat, viaLon) }
    }

    private fun minClearanceM(polyline: String, blocks: List<DatexBlockHit>): Double {
        val pts = decodePolylinePairs(polyline)
        // Infinity means nothing constrains clearance: either there are no blocks or the polyline
        // did not decode.
        if (pts.isEmpty() || blocks.isEmpty()) return Double.POSITIVE_INFINITY
        return blocks.minOf { b ->
            pts.minOf { (plat, plon) ->
                haversineM(plat, plon, b.lat, b.lon)
            }
        }
    }

    /**
     * Each ';' chunk is read as "lon,lat" and returned as lat to lon. Chunks with fewer than two
     * fields or a non-numeric coordinate are dropped, so an empty string gives an empty list.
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
     * Equal polylines always give equal fingerprints. Different polylines can collide on hash and
     * length.
     */
    private fun polylineFingerprint(polyline: String): String =
        String.format(Locale.US, "%08x:len=%d", polyline.hashCode(), polyline.length)

    private fun routeLegCached(
        flags: TunnelLegFlags,
        comapsProfile: FfiComapsProfile,
        fromLat: Double,
        fromLon: Double,
        toLat: Double,
        toLon: Double,
        wetlandHook: Boolean,
    ): FfiComapsRoute {
        // The volatile field is read once, so the whole call uses one cache even if the field is
        // replaced meanwhile.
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
        // Only OK legs are stored, so a failed leg is routed again on the next request.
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

    private fun tunnelVehicleKey(profile: TravelProfile, stored: FfiVehicleLimits?): String {
        // The key is "none" when stored limits do not apply or are absent.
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
     * Returns the along-route distance in metres of the sample closest to the via, or 0 for a
     * polyline without samples.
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
        // The report tokens are rewritten to match the new totals. A token not present in the
        // report is left as it is.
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
        // Only PASS reports with a drawn route of at least 1 km get break POIs.
        if (!result.report.contains("PASS") || result.routePolyline.isBlank()) return
        if (result.distanceKm < 1.0) return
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
                result.breakPoisJson = enriched.breakPoisJson
                val sb = StringBuilder(result.report)
                // Skipped when the report already carries these tokens, so they are not appended
                // twice.
                if (!result.report.contains("rest_place_count=")) {
                    MwmBreakPois.appendReportTokens(sb, enriched)
                }
                result.report = sb.toString()
            }
        }.onFailure {
            Log.w("NaviPlan", "mwm_break_pois failed: ${it.message}")
        }
    }

}
