package no.welmevex.app

import android.content.Context
import android.util.Log
import java.io.File
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject
import uniffi.navi.datexRefreshJson

object MwmProductionPlanner {
    /**
     * Written by the DATEX refresh on every outcome, including failures, and read from other
     * threads, so writes must be visible without a lock.
     */
    @Volatile
    private var pendingDatexAnnotateExtra: String? = null

    internal fun tunnelRunCount(turnsJson: String): Int {
        // Blank or unparsable JSON counts as an empty turn list, so the result is 0 rather than an
        // exception.
        val arr = runCatching { JSONArray(turnsJson.ifBlank { "[]" }) }.getOrDefault(JSONArray())
        var runs = 0
        var previousForbidden = false
        for (i in 0 until arr.length()) {
            // Entries that are not objects are skipped without resetting previousForbidden, so
            // they do not split a run.
            val obj = arr.optJSONObject(i) ?: continue
            val forbidden = obj.isForbiddenTunnelTurn()
            // Counts only where a run starts. The flags F,F,-,F give 2 runs.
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
            val forbidden = obj.isForbiddenTunnelTurn()
            // Negative or missing dist_m adds nothing. For forbidden turns of 300 and 200 m, then
            // a normal turn, then a forbidden 400 m turn, the result is 500.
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

    internal fun tunnelMidpoints(turnsJson: String, polyline: String): List<Pair<Double, Double>> =
        tunnelAvoidAnchors(turnsJson, polyline, listOf(0.5))

    internal fun tunnelAvoidAnchors(
        turnsJson: String,
        polyline: String,
        fractions: List<Double> = listOf(0.15, 0.5, 0.85),
    ): List<Pair<Double, Double>> {
        val samples = samplePolylineKm(polyline)
        if (samples.size < 2) return emptyList()
        val arr = runCatching { JSONArray(turnsJson.ifBlank { "[]" }) }.getOrDefault(JSONArray())
        val out = mutableListOf<Pair<Double, Double>>()
        // A negative value means no run is open. A run spans from cumKm at its first forbidden
        // turn to cumKm after its last one.
        var runStartKm = -1.0
        var cumKm = 0.0
        fun flush() {
            if (runStartKm < 0.0) return
            val endKm = cumKm
            val runLen = (endKm - runStartKm).coerceAtLeast(0.0)
            for (f in fractions) {
                // Fractions are clamped to [0,1]. For a run from 1.0 to 3.0 km, the fractions
                // 0.15, 0.5 and 0.85 give 1.3, 2.0 and 2.7 km along the polyline.
                val targetKm = runStartKm + f.coerceIn(0.0, 1.0) * runLen
                out.add(interpolateAtKm(samples, targetKm))
            }
            runStartKm = -1.0
        }
        for (i in 0 until arr.length()) {
            val obj = arr.optJSONObject(i) ?: continue
            val forbidden = obj.isForbiddenTunnelTurn()
            val distKm = (obj.optDouble("dist_m", 0.0) / 1000.0).coerceAtLeast(0.0)
            if (forbidden) {
                if (runStartKm < 0.0) runStartKm = cumKm
                cumKm += distKm
            } else {
                // The run is closed before this turn's distance is added, so its end excludes the
                // normal turn.
                flush()
                cumKm += distKm
            }
        }
        // Closes a run that lasts to the final turn.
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
            // A tie keeps the earlier run because the comparison is strict.
            if (best == null || candidate.lengthM > best!!.lengthM) best = candidate
            runStartKm = -1.0
        }
        for (i in 0 until arr.length()) {
            val obj = arr.optJSONObject(i) ?: continue
            val forbidden = obj.isForbiddenTunnelTurn()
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

    internal fun tunnelFpSummary(turnsJson: String): String {
        val arr = runCatching { JSONArray(turnsJson.ifBlank { "[]" }) }.getOrDefault(JSONArray())
        val parts = mutableListOf<String>()
        var previousForbidden = false
        var offsetKm = 0.0
        var currentLabel = "unnamed"
        for (i in 0 until arr.length()) {
            val obj = arr.optJSONObject(i) ?: continue
            val forbidden = obj.isForbiddenTunnelTurn()
            val distKm = (obj.optDouble("dist_m", 0.0) / 1000.0).coerceAtLeast(0.0)
            if (forbidden) {
                if (!previousForbidden) {
                    // Despite the name, this holds the run's length from its first forbidden turn,
                    // not its distance from the route start.
                    offsetKm = distKm
                    currentLabel = obj.optString("street").ifBlank { obj.optString("ref").ifBlank { "unnamed" } }
                    parts.add("$currentLabel@${"%.2f".format(Locale.US, offsetKm)}")
                } else {
                    offsetKm += distKm
                    // Later turns in the run may replace the label only with a non-blank street. A
                    // ref is used only at the run start.
                    obj.optString("street").takeIf { it.isNotBlank() }?.let { currentLabel = it }
                    parts[parts.lastIndex] = "$currentLabel@${"%.2f".format(Locale.US, offsetKm)}"
                }
            }
            previousForbidden = forbidden
        }
        return parts.joinToString("|").ifBlank { "-" }
    }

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
            // Block ids from earlier calls are kept and deduplicated. Blank ids never enter the
            // list.
            val merged = NaviMapTestHooks.datexAutoRerouteBlockIds.split(',').filter { it.isNotBlank() }.toMutableSet()
            merged.addAll(ids)
            NaviMapTestHooks.datexAutoRerouteBlockIds = merged.joinToString(",")
        }
    }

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
            // Callers get an empty list on failure, but the annotation still records why.
            pendingDatexAnnotateExtra = "datex_impacts=0; datex_block=0; datex_penalize=0\ndatex_mwm=refresh_failed\n"
            return emptyList()
        }
        val obj = runCatching { JSONObject(raw) }.getOrNull() ?: run {
            pendingDatexAnnotateExtra = "datex_impacts=0; datex_block=0; datex_penalize=0\ndatex_mwm=parse_failed\n"
            return emptyList()
        }
        // Set before the "active" check, so a missing array still produces an annotation.
        pendingDatexAnnotateExtra = datexActiveToAnnotateExtra(obj)
        val active = obj.optJSONArray("active") ?: return emptyList()
        val out = mutableListOf<DatexBlockHit>()
        for (i in 0 until active.length()) {
            val row = active.optJSONObject(i) ?: continue
            val impact = row.optString("impact").lowercase(Locale.US)
            // Only rows whose impact is "block", ignoring case, are kept.
            if (impact != "block") continue
            val lat = row.optDouble("lat", Double.NaN)
            val lon = row.optDouble("lon", Double.NaN)
            if (!lat.isFinite() || !lon.isFinite()) continue
            // Distance is measured to sample points, not to segments between them. The first()
            // call requires samples to be non-empty whenever a row reaches this point.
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

}
