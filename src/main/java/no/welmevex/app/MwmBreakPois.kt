/*
 * Plans rest stops along a route. It parses a "lon,lat;lon,lat" polyline into points with
 * cumulative distance and places marks at a spacing that depends on the travel profile. It then
 * runs on-device map searches around evenly spaced segment centres and classifies the hits into
 * rest kinds. Each mark greedily gets its nearest unused candidate, and the result is written as
 * JSON. buildAlongPolyline drives the whole pipeline and checks stillActive between segments and
 * queries so it can stop early. searchViewport blocks the calling thread with sleeps and latch
 * waits while it sets the shared native search state (locale, viewport, position), and
 * collectCandidates clears the viewport once at the end.
 */
package no.welmevex.app

import android.os.SystemClock
import android.util.Log

import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

import org.json.JSONArray
import org.json.JSONObject

import uniffi.navi.FfiSearchBatch
import uniffi.navi.FfiSearchHit
import uniffi.navi.FfiSearchListener
import uniffi.navi.TravelProfile
import uniffi.navi.comapsCategoryQuery
import uniffi.navi.comapsSearchCancel
import uniffi.navi.comapsSearchClearViewport
import uniffi.navi.comapsSearchSetLocale
import uniffi.navi.comapsSearchSetPosition
import uniffi.navi.comapsSearchSetViewport
import uniffi.navi.comapsSearchStart
import uniffi.navi.comapsSessionIsOpen

/**
 * Along-route break POIs from on-device CoMaps MWM search.
 * Sample the planned polyline at profile-dependent intervals, search rest places along route segments,
 * and assign the nearest POI within the search radius to each mark.
 */
object MwmBreakPois {
    private const val TAG = "NaviPlan"
    /**
     * Default search radius in metres; collectCandidates also uses it, in km, as a lower bound on
     * segment length.
     */
    const val DEFAULT_SEARCH_RADIUS_M = 10_500.0
    const val SEGMENT_KM = 35.0
    /**
     * Bicycle profiles use twice this spacing, 22.59 km between marks.
     */
    const val HIKING_INTERVAL_KM = 11.295
    private const val MAX_SEGMENTS = 24
    const val DEDUP_M = 2_000.0
    private const val HITS_PER_QUERY = 40
    private const val POLL_MS = 80L
    private const val READY_TIMEOUT_MS = 8_000L
    /**
     * Longest wait for a single query's final batch before it is cancelled.
     */
    private const val PROBE_TIMEOUT_MS = 2_500L

    data class Mark(val lat: Double, val lon: Double, val alongKm: Double)

    data class Candidate(
        val name: String,
        val lat: Double,
        val lon: Double,
        val kind: String,
        val icon: String,
        val featureType: String = "",
    )

    data class AlongStop(
        val name: String,
        val lat: Double,
        val lon: Double,
        val kind: String,
        val icon: String,
        val alongKm: Double,
    )

    data class BuildResult(
        val breakPoisJson: String,
        val restPlaceCount: Int,
        val candidateCount: Int,
        val segmentQueries: Int,
    )

    fun buildAlongPolyline(
        polyline: String,
        profile: TravelProfile,
        distanceKm: Double,
        locale: String? = null,
        searchRadiusM: Double = DEFAULT_SEARCH_RADIUS_M,
        stillActive: () -> Boolean = { true },
    ): BuildResult {
        // Example: a 100 km car route gives motorIntervalKm(100) = 50, so the only mark is at 50
        // km, because the next one at 100 km is not below total minus 0.5.
        val intervalKm =
            when (profile) {
                TravelProfile.HIKING -> HIKING_INTERVAL_KM
                TravelProfile.BICYCLE, TravelProfile.BICYCLE_ELECTRIC -> HIKING_INTERVAL_KM * 2.0
                else -> motorIntervalKm(distanceKm)
            }
        val marks = sampleMarks(polyline, intervalKm)
        if (marks.isEmpty()) return BuildResult("[]", 0, 0, 0)
        if (!ComapsSearchBridge.enabled()) {
            Log.i(TAG, "mwm_break_pois skipped: search disabled")
            return BuildResult("[]", 0, 0, 0)
        }
        // Bicycles also count as hiking, so they get hut and shelter classification and the
        // gapahuk and picnic queries instead of parking.
        val hiking = profile == TravelProfile.HIKING || profile == TravelProfile.BICYCLE ||
            profile == TravelProfile.BICYCLE_ELECTRIC
        // Takes the larger of the reported distance and the last mark, so the search segments
        // reach every mark.
        val effectiveDistanceKm = maxOf(distanceKm, marks.last().alongKm)
        val (candidates, segmentQueries) =
            collectCandidates(polyline, effectiveDistanceKm, hiking, searchRadiusM, locale, stillActive)
        val stops = assignNearest(marks, candidates, searchRadiusM)
        val json = toBreakPoisJson(stops)
        Log.i(
            TAG,
            "mwm_break_pois marks=${marks.size} candidates=${candidates.size} stops=${stops.size} " +
                "segments=$segmentQueries interval_km=$intervalKm",
        )
        return BuildResult(
            breakPoisJson = json,
            restPlaceCount = stops.size,
            candidateCount = candidates.size,
            segmentQueries = segmentQueries,
        )
    }

    /**
     * Writes one key=value line per field; mwm_break_pois is written as true whenever this is
     * called.
     */
    fun appendReportTokens(report: StringBuilder, built: BuildResult) {
        report.append("rest_place_count=${built.restPlaceCount}\n")
        report.append("mwm_break_pois=true\n")
        report.append("mwm_break_candidates=${built.candidateCount}\n")
        report.append("mwm_break_segments=${built.segmentQueries}\n")
    }

    /**
     * Spaces marks evenly by cumulative distance, skipping the start. The last mark must lie more
     * than 0.5 km before the end. Example: a 30 km polyline at 11.295 km gives marks at 11.295 and
     * 22.59 km; 33.885 km falls past 29.5 km.
     */
    fun sampleMarks(polyline: String, intervalKm: Double): List<Mark> {
        if (intervalKm <= 0.0) return emptyList()
        val samples = samplePolylineKm(polyline)
        if (samples.size < 2) return emptyList()
        val total = samples.last().alongKm
        // For motor routes under 40 km the interval equals distanceKm, so marks appear only if the
        // polyline measures over 0.5 km longer than that.
        if (total < intervalKm) return emptyList()
        val marks = mutableListOf<Mark>()
        var along = intervalKm
        while (along < total - 0.5) {
            val pos = interpolateAtKm(samples, along)
            marks += Mark(lat = pos.first, lon = pos.second, alongKm = along)
            along += intervalKm
        }
        return marks
    }

    fun classifyRestFeature(featureType: String, hiking: Boolean): Pair<String, String>? {
        // Folds case and separators so that "Camp_Site" or "alpine-hut" become "camp site" and
        // "alpine hut" before matching.
        val normalized = featureType.trim().lowercase(Locale.US)
            .replace('_', ' ')
            .replace('-', ' ')
            .replace('|', ' ')
            .replace(Regex("\\s+"), " ")
        if (normalized.isEmpty()) return null
        // The first matching branch wins and yields kind to icon key. A hostel becomes "hut" when
        // hiking and "lodging" otherwise, and an "animal shelter" does not count as a shelter.
        return when {
            normalized.contains("alpine hut") ||
                normalized.contains("wilderness hut") ||
                normalized.contains("basic hut") ||
                (normalized.contains("chalet") && hiking) -> "hut" to "cabin"
            normalized.contains("lean to") ||
                (normalized.contains("shelter") && !normalized.contains("animal")) ||
                normalized.contains("gapahuk") -> "shelter" to "shelter"
            normalized.contains("camp site") ||
                normalized.contains("campsite") ||
                normalized.contains("camp pitch") -> "tent" to "tourism-camp_site"
            normalized.contains("picnic") -> "picnic" to "tourism-picnic_site"
            normalized.contains("rest area") ||
                normalized.contains("services") -> "rest_area" to "highway-rest_area"
            hiking && normalized.contains("hostel") -> "hut" to "cabin"
            !hiking && (
                normalized.contains("hotel") ||
                    normalized.contains("motel") ||
                    normalized.contains("guest house") ||
                    normalized.contains("hostel") ||
                    normalized.contains("apartment")
                ) -> "lodging" to "tourism-hotel"
            !hiking && normalized.contains("parking") -> "rest_area" to "highway-rest_area"
            else -> null
        }
    }

    /**
     * Tries the feature type first and falls back to the name, so a hit with a generic type but a
     * name such as "Picnic area" still classifies. Hits with non-finite coordinates are dropped.
     */
    fun candidateFromHit(hit: FfiSearchHit, hiking: Boolean): Candidate? {
        if (!hit.lat.isFinite() || !hit.lon.isFinite()) return null
        val (kind, icon) =
            classifyRestFeature(hit.featureType, hiking)
                ?: classifyRestFeature(hit.name, hiking)
                ?: return null
        // A blank name is replaced by a label chosen from the kind.
        val label = hit.name.trim().ifBlank {
            when (kind) {
                "hut" -> "Hut"
                "shelter" -> "Shelter"
                "tent" -> "Tent site"
                "picnic" -> "Picnic"
                "rest_area" -> "Rest area"
                "lodging" -> "Lodging"
                else -> "Rest"
            }
        }
        return Candidate(label, hit.lat, hit.lon, kind, icon, hit.featureType)
    }

    /**
     * Greedy in mark order, and each candidate is used at most once. If a mark's nearest free
     * candidate lies within DEDUP_M of a stop already kept, the mark gets no stop rather than its
     * next-nearest candidate, and that candidate stays free for later marks.
     */
    fun assignNearest(
        marks: List<Mark>,
        candidates: List<Candidate>,
        searchRadiusM: Double,
    ): List<AlongStop> {
        if (marks.isEmpty() || candidates.isEmpty()) return emptyList()
        val used = BooleanArray(candidates.size)
        val out = mutableListOf<AlongStop>()
        outer@ for (mark in marks) {
            var bestIdx = -1
            var bestDist = Double.POSITIVE_INFINITY
            for (i in candidates.indices) {
                if (used[i]) continue
                val c = candidates[i]
                val d = haversineM(mark.lat, mark.lon, c.lat, c.lon)
                // The strict comparison keeps the earlier candidate when distances tie.
                if (d <= searchRadiusM && d < bestDist) {
                    bestDist = d
                    bestIdx = i
                }
            }
            if (bestIdx < 0) continue
            val c = candidates[bestIdx]
            for (kept in out) {
                if (haversineM(c.lat, c.lon, kept.lat, kept.lon) < DEDUP_M) continue@outer
            }
            used[bestIdx] = true
            out += AlongStop(c.name, c.lat, c.lon, c.kind, c.icon, mark.alongKm)
        }
        return out
    }

    /**
     * The icon key is written under both "icon" and "icon_key". along_km is the mark's distance
     * along the route, not the POI's.
     */
    fun toBreakPoisJson(stops: List<AlongStop>): String {
        val arr = JSONArray()
        for (s in stops) {
            arr.put(
                JSONObject()
                    .put("name", s.name)
                    .put("lat", s.lat)
                    .put("lon", s.lon)
                    .put("kind", s.kind)
                    .put("icon", s.icon)
                    .put("icon_key", s.icon)
                    .put("along_km", s.alongKm),
            )
        }
        return arr.toString()
    }

    private fun collectCandidates(
        polyline: String,
        distanceKm: Double,
        hiking: Boolean,
        searchRadiusM: Double,
        locale: String?,
        stillActive: () -> Boolean,
    ): Pair<List<Candidate>, Int> {
        val samples = samplePolylineKm(polyline)
        if (samples.size < 2) return emptyList<Candidate>() to 0
        // Uses the trimmed locale argument, otherwise the device language, otherwise "en".
        val loc = locale?.trim()?.takeIf { it.isNotEmpty() } ?: Locale.getDefault().language.ifBlank { "en" }
        // Each entry pairs query text with an is-category flag. Category labels come from the
        // engine, and the English word is used if the lookup throws or returns blank.
        val queries = buildList {
            val hotelLabel =
                runCatching { comapsCategoryQuery("category_hotel", loc) }.getOrNull()
                    ?.takeIf { it.isNotBlank() } ?: "Hotel"
            add(hotelLabel to true)
            if (hiking) {
                add("gapahuk" to false)
                add("picnic" to false)
            } else {
                val parkingLabel =
                    runCatching { comapsCategoryQuery("category_parking", loc) }.getOrNull()
                        ?.takeIf { it.isNotBlank() } ?: "Parking"
                add(parkingLabel to true)
            }
        }
        // With the default radius, segments are 35 km, since 10.5 km is smaller.
        val segmentKm = maxOf(SEGMENT_KM, searchRadiusM / 1000.0)
        // Example: 200 km gives 200/35 = 5.7, truncated to 5, plus 1, so 6 segments; long routes
        // cap at 24.
        val segmentCount = ((distanceKm / segmentKm).toInt() + 1).coerceIn(1, MAX_SEGMENTS)
        // Converts the radius to degrees at about 111 km per degree (10,500 m is about 0.095°),
        // clamped to 0.02–0.18. The box uses the same padding for latitude and longitude.
        val padDeg = (searchRadiusM / 111_000.0).coerceIn(0.02, 0.18)
        val seen = HashSet<String>()
        val all = mutableListOf<Candidate>()
        var segmentQueries = 0
        for (segIdx in 0 until segmentCount) {
            if (!stillActive()) break
            // For 200 km over 6 segments the step is 33.3 km, so centres fall at 16.7, 50, 83.3 km
            // and so on. The floor of half a segment applies to short routes, such as 10 km giving
            // a 17.5 km step.
            val stepKm = (distanceKm / segmentCount).coerceAtLeast(segmentKm * 0.5)
            // Clamps the segment centre so it never lies past the route end.
            val alongKm = ((segIdx + 0.5) * stepKm).coerceAtMost(distanceKm)
            val pos = interpolateAtKm(samples, alongKm)
            for ((q, isCat) in queries) {
                if (!stillActive() || Thread.currentThread().isInterrupted) break
                val hits = searchViewport(q, isCat, pos.first, pos.second, padDeg, loc, stillActive)
                segmentQueries++
                for (h in hits) {
                    val c = candidateFromHit(h, hiking) ?: continue
                    // Keeps hits up to 1.35 times the radius from the centre (14.175 km by
                    // default), because the square viewport's corners reach beyond the radius.
                    if (haversineM(pos.first, pos.second, c.lat, c.lon) > searchRadiusM * 1.35) continue
                    // The deduplication key is the lower-cased name plus coordinates rounded to
                    // four decimals (about 11 m of latitude), so overlapping segments do not add
                    // the same POI twice.
                    val key = "${c.name.lowercase(Locale.US)}|${"%.4f".format(Locale.US, c.lat)}|${"%.4f".format(Locale.US, c.lon)}"
                    if (seen.add(key)) all += c
                }
            }
        }
        // Clears the viewport once after all segments; a failure here does not discard the
        // collected results.
        runCatching { comapsSearchClearViewport() }
        return all to segmentQueries
    }

    /**
     * Works in two phases. It retries until a search starts within READY_TIMEOUT_MS, then waits up
     * to PROBE_TIMEOUT_MS for the final batch, returning whatever hits arrived.
     */
    private fun searchViewport(
        query: String,
        isCategory: Boolean,
        lat: Double,
        lon: Double,
        padDeg: Double,
        locale: String,
        stillActive: () -> Boolean,
    ): List<FfiSearchHit> {
        // 0 means no search has started; the catch block relies on this so it cancels only a real
        // handle.
        var handle = 0UL
        return try {
            val collector = HitCollector()
            val readyStart = SystemClock.elapsedRealtime()
            // Wait for an open session and retry the start until it yields a handle.
            while (stillActive() && SystemClock.elapsedRealtime() - readyStart < READY_TIMEOUT_MS) {
                val open = runCatching { comapsSessionIsOpen() }.getOrDefault(false)
                if (!open) {
                    Thread.sleep(POLL_MS)
                    continue
                }
                // Locale, viewport and position are set right before each start attempt, once the
                // session is open, because segments reuse the same search state.
                comapsSearchSetLocale(locale)
                comapsSearchSetViewport(lat - padDeg, lon - padDeg, lat + padDeg, lon + padDeg)
                comapsSearchSetPosition(lat, lon, true)
                handle = comapsSearchStart(query, isCategory, HITS_PER_QUERY.toUInt(), collector)
                if (handle != 0UL) break
                Thread.sleep(POLL_MS)
            }
            // Reached with 0 when the session never opened, every start failed, or stillActive
            // turned false.
            if (handle == 0UL) return emptyList()
            val probeDeadline = SystemClock.elapsedRealtime() + PROBE_TIMEOUT_MS
            // Waits in 80 ms slices. On deadline or deactivation it cancels the search and allows
            // up to 500 ms for a final batch, then returns the partial hits.
            while (!collector.done.await(POLL_MS, TimeUnit.MILLISECONDS)) {
                if (!stillActive() || SystemClock.elapsedRealtime() > probeDeadline) {
                    comapsSearchCancel(handle)
                    collector.done.await(500, TimeUnit.MILLISECONDS)
                    break
                }
            }
            // Copies the hits so later callbacks cannot change the returned list.
            collector.hits.toList()
        } catch (e: InterruptedException) {
            // Cancels the running search and restores the interrupt flag, which makes the query
            // loop in collectCandidates stop issuing queries.
            if (handle != 0UL) runCatching { comapsSearchCancel(handle) }
            Thread.currentThread().interrupt()
            emptyList()
        } catch (t: Throwable) {
            Log.w(TAG, "mwm_break_pois search failed q=$query: ${t.message}")
            emptyList()
        }
    }

    /**
     * Receives result batches from the native search. The thread-safe list and the latch let the
     * waiting thread read the hits and learn when the final batch has arrived.
     */
    private class HitCollector : FfiSearchListener {
        val hits = CopyOnWriteArrayList<FfiSearchHit>()
        val done = CountDownLatch(1)
        private val startedAt = SystemClock.elapsedRealtime()
        private val firstHitAt = AtomicLong(-1L)

        override fun onBatch(batch: FfiSearchBatch) {
            if (batch.hits.isNotEmpty()) {
                firstHitAt.compareAndSet(-1L, SystemClock.elapsedRealtime() - startedAt)
                hits.addAll(batch.hits)
            }
            // Counting down more than once has no effect, since the latch stays at zero.
            if (batch.isFinal) done.countDown()
        }
    }

    /**
     * Tokens are longitude first. Unparseable or non-finite tokens are skipped, and distance is
     * measured from the previous valid point. Example: "10.0,60.0;10.0,60.1" gives alongKm 0 and
     * about 11.1.
     */
    private fun samplePolylineKm(polyline: String): List<PolySample> {
        val tokens = polyline.split(';').map { it.trim() }.filter { it.isNotEmpty() }
        // The result can still hold fewer than two samples when tokens are invalid, so callers
        // check the size.
        if (tokens.size < 2) return emptyList()
        val samples = ArrayList<PolySample>(tokens.size)
        var along = 0.0
        var prevLat = Double.NaN
        var prevLon = Double.NaN
        for (token in tokens) {
            val comma = token.indexOf(',')
            if (comma <= 0) continue
            val lon = token.substring(0, comma).toDoubleOrNull() ?: continue
            val lat = token.substring(comma + 1).toDoubleOrNull() ?: continue
            if (!lat.isFinite() || !lon.isFinite()) continue
            if (prevLat.isFinite()) {
                along += haversineM(prevLat, prevLon, lat, lon) / 1000.0
            }
            samples += PolySample(lat, lon, along)
            prevLat = lat
            prevLon = lon
        }
        return samples
    }

    /**
     * Finds the first sample at or past km and interpolates lat and lon linearly between it and
     * its predecessor. Distances before the start or past the end clamp to the end points, and an
     * empty list gives 0,0.
     */
    private fun interpolateAtKm(samples: List<PolySample>, km: Double): Pair<Double, Double> {
        if (samples.isEmpty()) return 0.0 to 0.0
        if (km <= samples.first().alongKm) return samples.first().lat to samples.first().lon
        if (km >= samples.last().alongKm) return samples.last().lat to samples.last().lon
        for (i in 1 until samples.size) {
            val a = samples[i - 1]
            val b = samples[i]
            if (km <= b.alongKm) {
                // The floor on the span prevents division by zero when consecutive points
                // coincide.
                val span = (b.alongKm - a.alongKm).coerceAtLeast(1e-9)
                val ratio = ((km - a.alongKm) / span).coerceIn(0.0, 1.0)
                return (a.lat + (b.lat - a.lat) * ratio) to (a.lon + (b.lon - a.lon) * ratio)
            }
        }
        return samples.last().lat to samples.last().lon
    }

    /**
     * Routes under 40 km use their whole length as the interval. Longer routes use half their
     * length clamped to 40–120 km: 60 km gives 40, and 300 km gives 120.
     */
    private fun motorIntervalKm(distanceKm: Double): Double =
        if (distanceKm < 40.0) distanceKm else (120.0.coerceAtMost(distanceKm / 2.0)).coerceAtLeast(40.0)

    private data class PolySample(val lat: Double, val lon: Double, val alongKm: Double)

    /**
     * Great-circle distance in metres using a mean Earth radius of 6,371 km.
     */
    private fun haversineM(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val rad1 = Math.toRadians(lat1)
        val rad2 = Math.toRadians(lat2)
        val dLat = Math.toRadians(lat2 - lat1)
        val dLon = Math.toRadians(lon2 - lon1)
        val a = sin(dLat / 2) * sin(dLat / 2) +
            cos(rad1) * cos(rad2) * sin(dLon / 2) * sin(dLon / 2)
        return 6_371_000.0 * 2.0 * atan2(sqrt(a), sqrt(1.0 - a))
    }
}
