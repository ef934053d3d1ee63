package no.welmevex.app

import android.content.Context
import android.util.Log
import java.io.File
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicLong
import org.json.JSONArray
import org.json.JSONObject
import uniffi.navi.CorridorRouteResult
import uniffi.navi.TravelProfile
import uniffi.navi.datexRefreshJson
import uniffi.navi.loadCarRestSettings

object MwmProductionPlanner {
    @Volatile
    private var pendingDatexAnnotateExtra: String? = null

    /** Bumped per enriched plan; background seeding stops as soon as a newer plan supersedes it. */
    private val lookAheadSeedEpoch = AtomicLong(0L)

    private val lookAheadSeedExecutor: ExecutorService =
        Executors.newSingleThreadExecutor { runnable -> Thread(runnable).apply { isDaemon = true } }

    @Volatile
    private var lastTurnsJson: String = "[]"

    private fun enrichMwmPlan(
        context: Context,
        profile: TravelProfile,
        base: CorridorRouteResult,
        ecoEnabled: Boolean,
    ): CorridorRouteResult {
        // Only reports that contain "PASS" are enriched; any other result is returned unchanged,
        // with no DATEX, break or look-ahead work.
        if (!base.report.contains("PASS")) {
            return base
        }
        RoutingPlanLog.progress(80, ecoEnabled, "mwm_enrich")
        val dataDir = NaviAppData.resolve(context)
        val samples = downsamplePolyline(base.routePolyline, 120)
        val locale = Locale.getDefault().language.ifBlank { "en" }
        enrichBreakPois(base, profile, locale) { true }
        // The pending DATEX extra is used for one plan only. Clearing it here keeps a later plan
        // from reusing stale impacts.
        val pendingDatex = pendingDatexAnnotateExtra
        pendingDatexAnnotateExtra = null
        // If the core report already carries DATEX impacts, nothing is appended, so the report
        // never has two datex_impacts lines.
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
        // A blank string and "[]" both count as no core break POIs, so the soft breaks stay in
        // place.
        val hasCoreBreakPois = coreBreakPois.isNotBlank() && coreBreakPois != "[]"
        if (hasCoreBreakPois) {
            breakPoisJson = coreBreakPois
        }
        // The soft-break report lines are dropped only when the core supplies both the POIs and
        // its own rest_place_count. Otherwise the report would hold two conflicting rest counts.
        if (hasCoreBreakPois && base.report.contains("rest_place_count=")) {
            restExtra = ""
        }
        val pathFlags = annotatePathFlagsFromTurns(base)
        // Each plan takes a new epoch. A seeding task compares its epoch at every checkpoint and
        // stops once a newer plan has bumped the counter.
        val epoch = lookAheadSeedEpoch.incrementAndGet()
        // The background task works on its own copy of the samples.
        val seedSamples = samples.toList()
        val distanceKm = base.distanceKm
        // The executor has one daemon thread, so seeding tasks run one at a time in submission
        // order and never keep the process alive.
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
        // The base report is trimmed and given one newline, so each appended block, which ends in
        // its own newline, starts on a fresh line.
        val report = buildString {
            append(base.report.trimEnd())
            append('\n')
            if (pathFlags.isNotBlank()) append(pathFlags)
            if (datexExtra.isNotBlank()) append(datexExtra)
            if (restExtra.isNotBlank()) append(restExtra)
            append("mwm_enrich_lookahead=async\n")
        }
        val datexLines = datexExtra.lineSequence().count()
        // Break POI JSON that cannot be parsed is logged as 0 POIs and is still returned as is.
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
        // If the core already reports either tunnel count or ferry legs, nothing is derived, so
        // the core's values are never contradicted.
        if (base.report.contains("route_tunnel_count=") || base.report.contains("route_ferry_legs=")) {
            return ""
        }
        // The last turn list is preferred. Maneuvers from the result are used when that list is
        // empty or unparseable.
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
            // State is updated after both checks, so a turn flagged as both tunnel and ferry
            // counts toward each.
            inTunnel = isTunnel
            onFerry = isFerry
        }
        return "route_tunnel_count=$tunnelCount\n" +
            "route_tunnel_fp=${tunnelFingerprints.joinToString("|")}\n" +
            "route_ferry_legs=$ferryLegs\n" +
            "route_ferry_fp=${ferryFingerprints.joinToString("|")}\n"
    }

    private fun annotateDatex(context: Context, dataDir: File, samples: List<Pair<Double, Double>>): String {
        // With fewer than two samples, zero impacts are reported without any DATEX request.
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

    private fun softBreakPoisJson(
        dataDir: File,
        profile: TravelProfile,
        polyline: String,
        distanceKm: Double,
        etaMinutes: Double,
    ): Pair<String, String> {
        // Profiles without soft breaks, routes under 1 km and empty polylines get no break POIs.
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
        // The first break is placed one interval in, and none within 0.5 km of the end. A 100 km
        // route with 40 km spacing gets breaks at 40 and 80 km.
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

    private fun softBreakSpacing(
        dataDir: File,
        profile: TravelProfile,
        distanceKm: Double,
        etaMinutes: Double,
    ): SoftBreakSpacing =
        when (profile) {
            TravelProfile.HIKING -> {
                // Average speed is distance over ETA. The ETA is floored at 1e-6 h to avoid
                // division by zero, and the speed is floored at 1 km/h. Example: 22.59 km in 360
                // min gives 3.765 km/h, so about 3.0 h between breaks.
                val speedKmh = (distanceKm / (etaMinutes / 60.0).coerceAtLeast(1e-6)).coerceAtLeast(1.0)
                SoftBreakSpacing(11.295, 11.295 / speedKmh, "shelter", "rest")
            }
            TravelProfile.BICYCLE, TravelProfile.BICYCLE_ELECTRIC -> {
                val speedKmh = (distanceKm / (etaMinutes / 60.0).coerceAtLeast(1e-6)).coerceAtLeast(1.0)
                SoftBreakSpacing(28.24, 28.24 / speedKmh, "picnic", "rest")
            }
            else -> {
                val settings = runCatching { loadCarRestSettings(dataDir.absolutePath) }.getOrNull()
                // If the settings fail to load, 2 h is used. The value is then clamped to 1–12 h.
                val breakHours = (settings?.breakIntervalHours ?: 2.0).coerceIn(1.0, 12.0)
                // Any setting of 3 h or more is replaced by 1.5 h. With 2 h at 90 km/h, breaks are
                // 180 km apart.
                val intervalHours = (if (breakHours >= 3.0) 1.5 else breakHours).coerceIn(1.0, 12.0)
                val speedKmh = (distanceKm / (etaMinutes / 60.0).coerceAtLeast(1e-6)).coerceAtLeast(1.0)
                SoftBreakSpacing((speedKmh * intervalHours).coerceAtLeast(1.0), intervalHours, "fuel", "amenity")
            }
        }

    /**
     * Any profile not listed here gets no soft breaks and reports
     * chunked_soft_breaks=skipped_profile.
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
}
