/*
 * Runs blocking searches through the native CoMaps search session and converts the results for the
 * app. Both search entry points poll until the session reports open and a start call returns a
 * nonzero request id. They push locale, position and viewport before each attempt, then wait on a
 * Collector latch that the listener releases on the final batch, cancelling on timeout. Hits are
 * returned as they are, merged with the app's own PlaceHit results through the native merge, or
 * filtered to 900 m and turned into tagged POI JSON for the lookahead store. The calls block the
 * calling thread with sleeps and latch waits.
 */
package no.welmevex.app

import android.os.SystemClock
import android.util.Log
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import org.json.JSONArray
import org.json.JSONObject
import uniffi.navi.FfiSearchBatch
import uniffi.navi.FfiSearchHit
import uniffi.navi.FfiSearchHitKind
import uniffi.navi.FfiSearchListener
import uniffi.navi.PlaceHit
import uniffi.navi.comapsCategoryQuery
import uniffi.navi.comapsSearchCancel
import uniffi.navi.comapsSearchClearViewport
import uniffi.navi.comapsSearchEnabled
import uniffi.navi.comapsSearchMerge
import uniffi.navi.comapsSearchSetLocale
import uniffi.navi.comapsSearchSetPosition
import uniffi.navi.comapsSearchSetViewport
import uniffi.navi.comapsSearchStart
import uniffi.navi.comapsSessionIsOpen
import uniffi.navi.poiLookaheadIngestFromJson

/**
 * Blocking search against the CoMaps session: waits for the session to open,
 * sets locale / viewport / position, starts a search and waits for its batches.
 */
object ComapsSearchBridge {
  private const val TAG = "NaviSearch"
  /**
   * Upper bound for the open-and-start polling loops in both searchDetailed and
   * seedPoiLookaheadFromTourism.
   */
  private const val READY_TIMEOUT_MS = 90_000L
  /**
   * Batch wait budget in searchDetailed. The deadline there is measured from t0, which is taken
   * before the readiness wait, so readyWaitMs is added back. For example, if the search becomes
   * ready after 3000 ms, it is cancelled about 13000 ms after t0.
   */
  private const val TIMEOUT_MS = 10_000L
  private const val POLL_MS = 100L
  /**
   * Source tag put on app hits sent to the merge. Merged results whose source starts with "navi:"
   * are mapped back to the original PlaceHit.
   */
  private const val NAVI_SOURCE = "navi:place_index"
  private const val COMAPS_KIND_PREFIX = "comaps:"

  /**
   * All values are milliseconds. firstResultMs is -1 when no non-empty batch arrived, and
   * requestId is 0 when no search was started.
   */
  data class SearchTiming(
    val readyWaitMs: Long,
    val firstResultMs: Long,
    val totalMs: Long,
    val requestId: ULong,
  )

  /**
   * notReady is true when search is disabled, when an exception was thrown, or when readiness
   * timed out while the caller was still active.
   */
  data class SearchOutcome(
    val hits: List<FfiSearchHit>,
    val timing: SearchTiming,
    val notReady: Boolean = false,
  )

  /**
   * Both the bootstrap flag and the native flag must be true; an exception from the native check
   * counts as disabled.
   */
  fun enabled(): Boolean =
    MwmClientBootstrap.isEnabled() && runCatching { comapsSearchEnabled() }.getOrDefault(false)

  fun applyEverywhereContext(
    locale: String?,
    biasLat: Double?,
    biasLon: Double?,
  ) {
    // A null or blank locale falls back to the device language, and to "en" if that is blank too.
    val loc = locale?.trim()?.takeIf { it.isNotEmpty() }
      ?: java.util.Locale.getDefault().language.ifBlank { "en" }
    comapsSearchSetLocale(loc)
    // The viewport is cleared, so the search is not bounded to a box; only the position bias below
    // steers it.
    comapsSearchClearViewport()
    // Bias is applied only for two finite coordinates that are not exactly (0,0). Otherwise (0,0)
    // is sent with the flag false.
    if (biasLat != null && biasLon != null &&
      biasLat.isFinite() && biasLon.isFinite() &&
      !(biasLat == 0.0 && biasLon == 0.0)
    ) {
      comapsSearchSetPosition(biasLat, biasLon, true)
    } else {
      comapsSearchSetPosition(0.0, 0.0, false)
    }
  }

  /**
   * Non-category wrapper that drops timing and readiness and returns only the hits.
   */
  fun search(
    query: String,
    biasLat: Double?,
    biasLon: Double?,
    limit: Int,
    locale: String? = null,
    stillActive: () -> Boolean = { true },
    onPartial: ((List<FfiSearchHit>) -> Unit)? = null,
  ): List<FfiSearchHit> = searchDetailed(
    query = query,
    biasLat = biasLat,
    biasLon = biasLon,
    limit = limit,
    locale = locale,
    isCategory = false,
    stillActive = stillActive,
    onPartial = onPartial,
  ).hits

  fun searchDetailed(
    query: String,
    biasLat: Double?,
    biasLon: Double?,
    limit: Int,
    locale: String? = null,
    isCategory: Boolean = false,
    stillActive: () -> Boolean = { true },
    onPartial: ((List<FfiSearchHit>) -> Unit)? = null,
  ): SearchOutcome {
    if (!enabled()) return SearchOutcome(emptyList(), SearchTiming(0, -1, 0, 0u), notReady = true)
    return try {
      applyEverywhereContext(locale, biasLat, biasLon)
      val collector = Collector(onPartial)
      // t0 is taken before the readiness wait, so totalMs includes readyWaitMs.
      val t0 = SystemClock.elapsedRealtime()
      val readyStart = SystemClock.elapsedRealtime()
      var requestId = 0u.toULong()
      var ready = false
      // Stops on a nonzero request id, the caller going inactive, or READY_TIMEOUT_MS; each miss
      // sleeps 100 ms.
      while (stillActive() && SystemClock.elapsedRealtime() - readyStart < READY_TIMEOUT_MS) {
        val open = runCatching { comapsSessionIsOpen() }.getOrDefault(false)
        if (!open) {
          Thread.sleep(POLL_MS)
          continue
        }
        // The context is sent again before every start attempt once the session is open.
        applyEverywhereContext(locale, biasLat, biasLon)
        requestId = comapsSearchStart(query, isCategory, limit.toUInt(), collector)
        if (requestId != 0u.toULong()) {
          ready = true
          break
        }
        Thread.sleep(POLL_MS)
      }
      val readyWaitMs = SystemClock.elapsedRealtime() - readyStart
      // The cancelled variable holds stillActive(), so notReady is true only when the caller is
      // still active. An inactive caller gets an empty outcome with notReady false and no log.
      if (!ready) {
        val cancelled = stillActive()
        if (cancelled) {
          Log.w(TAG, "comaps_search not ready after ${readyWaitMs}ms q=$query")
        }
        return SearchOutcome(
          emptyList(),
          SearchTiming(readyWaitMs, -1, readyWaitMs, 0u),
          notReady = cancelled,
        )
      }
      // Waits in 100 ms slices so stillActive and the deadline are rechecked. On abort it cancels,
      // then gives the listener up to 2 s to deliver a final batch, and leaves the loop either
      // way.
      while (!collector.done.await(POLL_MS, TimeUnit.MILLISECONDS)) {
        if (!stillActive() || SystemClock.elapsedRealtime() - t0 > TIMEOUT_MS + readyWaitMs) {
          comapsSearchCancel(requestId)
          collector.done.await(2_000, TimeUnit.MILLISECONDS)
          break
        }
      }
      val total = SystemClock.elapsedRealtime() - t0
      val firstHitMs = collector.firstHitAt.get()
      // Collected hits are discarded if the caller went inactive; otherwise a snapshot of the
      // shared list is taken.
      val hits = if (!stillActive()) emptyList() else collector.hits.toList()
      Log.i(TAG, "comaps_search q=$query id=$requestId ready_ms=$readyWaitMs first_ms=$firstHitMs total_ms=$total n=${hits.size} not_ready=false")
      SearchOutcome(hits, SearchTiming(readyWaitMs, firstHitMs, total, requestId), notReady = false)
    } catch (t: Throwable) {
      Log.w(TAG, "comaps_search failed q=$query: ${t.message}")
      SearchOutcome(emptyList(), SearchTiming(0, -1, 0, 0u), notReady = true)
    }
  }

  /**
   * Category search near [biasLat],[biasLon] using CoMaps `is_category` search.
   * Logs a warning when it ran longer than [timeoutSec] without any hits.
   */
  fun searchCategory(
    queryText: String,
    biasLat: Double?,
    biasLon: Double?,
    limit: Int,
    locale: String? = null,
    timeoutSec: Long = 60L,
    stillActive: () -> Boolean = { true },
  ): List<FfiSearchHit> {
    val outcome = searchDetailed(
      query = queryText,
      biasLat = biasLat,
      biasLon = biasLon,
      limit = limit,
      locale = locale,
      isCategory = true,
      stillActive = stillActive,
    )
    // The wait itself is bounded by searchDetailed's own limits; timeoutSec is only compared
    // afterwards to decide whether to log.
    if (outcome.timing.totalMs > timeoutSec * 1000L && outcome.hits.isEmpty()) {
      Log.w(TAG, "comaps_search_category timed out q=$queryText")
    }
    return outcome.hits
  }

  /**
   * Runs a CoMaps tourism category search around [lat],[lon] and ingests the hits
   * within 900 m into the POI lookahead.
   *
   * Returns the number of POI records ingested.
   */
  fun seedPoiLookaheadFromTourism(
    lat: Double,
    lon: Double,
    locale: String? = null,
    limit: Int = 40,
  ): Int {
    // These early returns come before the try, so the finally block does not run for them.
    if (!enabled()) return 0
    if (!lat.isFinite() || !lon.isFinite()) return 0
    val loc = locale?.trim()?.takeIf { it.isNotEmpty() }
      ?: java.util.Locale.getDefault().language.ifBlank { "en" }
    // Falls back to "Tourism" if the native localized category lookup throws or returns blank.
    val query = runCatching { comapsCategoryQuery("category_tourism", loc) }.getOrNull()
      ?.takeIf { it.isNotBlank() } ?: "Tourism"

    return try {
      // Viewport box of ±0.012° around the position.
      val delta = 0.012
      val collector = Collector(null)
      val readyStart = SystemClock.elapsedRealtime()
      var requestId = 0u.toULong()
      // Unlike searchDetailed, there is no caller check here; only a nonzero id or
      // READY_TIMEOUT_MS ends the loop.
      while (SystemClock.elapsedRealtime() - readyStart < READY_TIMEOUT_MS) {
        val open = runCatching { comapsSessionIsOpen() }.getOrDefault(false)
        if (!open) {
          Thread.sleep(POLL_MS)
          continue
        }
        // The context is sent right before each start attempt, once the session is open.
        comapsSearchSetLocale(loc)
        // 0.012° of latitude is about 1.3 km, so the box spans the 900 m filter north-south; its
        // east-west width shrinks with cos(lat).
        comapsSearchSetViewport(
          lat - delta, lon - delta,
          lat + delta, lon + delta,
        )
        comapsSearchSetPosition(lat, lon, true)
        requestId = comapsSearchStart(query, /*isCategory=*/true, limit.toUInt(), collector)
        if (requestId != 0u.toULong()) break
        Thread.sleep(POLL_MS)
      }
      if (requestId == 0u.toULong()) {
        Log.w(TAG, "tourism lookahead seed not ready at $lat,$lon")
        return 0
      }
      // t0 is taken after the search started, so the 5 s batch limit does not include the
      // readiness wait; after a cancel there is a 1 s grace period.
      val t0 = SystemClock.elapsedRealtime()
      while (!collector.done.await(POLL_MS, TimeUnit.MILLISECONDS)) {
        if (SystemClock.elapsedRealtime() - t0 > 5_000) {
          comapsSearchCancel(requestId)
          collector.done.await(1_000, TimeUnit.MILLISECONDS)
          break
        }
      }
      // Keep only hits within 900 m of the position.
      val raw = collector.hits
      val inCone = raw.filter {
        it.lat.isFinite() && it.lon.isFinite() &&
          haversineM(lat, lon, it.lat, it.lon) <= 900.0
      }
      val json = tourismHitsToTaggedPoiJson(inCone)
      // "[]" is what an empty JSONArray serializes to, meaning every hit was filtered out or
      // deduplicated.
      if (json == "[]") {
        Log.i(TAG, "tourism lookahead seed empty at $lat,$lon (raw=${raw.size} in_cone=0)")
        return 0
      }
      // roundToHalf(lat * 2) equals rint(lat * 4) / 2, a 0.25° grid in doubled units. For example,
      // lat 59.91 gives 239.64, which rounds to 240 and yields 120.0, so nearby seeds share a key.
      val stats = poiLookaheadIngestFromJson("mwm-tourism|${roundToHalf(lat * 2)}|${roundToHalf(lon * 2)}", json)
      Log.i(
        TAG,
        "tourism lookahead seed at $lat,$lon raw=${raw.size} in_cone=${inCone.size} records=${stats.records} q=$query",
      )
      stats.records.toInt()
    } catch (t: Throwable) {
      Log.w(TAG, "tourism lookahead seed failed: ${t.message}")
      0
    } finally {
      // Runs on every exit from the try, including the returns of 0, so the tourism box never
      // bounds later searches.
      runCatching { comapsSearchClearViewport() }
    }
  }

  /**
   * Great-circle distance in metres on a sphere with radius r.
   */
  private fun haversineM(
    lat1: Double,
    lon1: Double,
    lat2: Double,
    lon2: Double,
  ): Double {
    val r = 6_378_100.0
    val p1 = Math.toRadians(lat1)
    val p2 = Math.toRadians(lat2)
    val dp = Math.toRadians(lat2 - lat1)
    val dl = Math.toRadians(lon2 - lon1)
    val a = sin(dp / 2.0).let { it * it } + cos(p1) * cos(p2) * sin(dl / 2.0).let { it * it }
    return 2.0 * r * asin(sqrt(a))
  }

  /**
   * Converts search hits to a JSON array of tagged POIs (`osm_id`, `lat`, `lon`, `name`, `tags`).
   * `osm_id` is the hit's feature id, or a synthetic id from name+lat+lon when it is absent or
   * zero; `tourism=<kind>` comes from `feature_type`. Hits with the same id and position are
   * written once.
   */
  internal fun tourismHitsToTaggedPoiJson(hits: List<FfiSearchHit>): String {
    val out = JSONArray()
    val seen = HashSet<String>()
    for (h in hits) {
      if (!h.lat.isFinite() || !h.lon.isFinite()) continue
      val tag = tourismTagFromFeatureType(h.featureType)
      // The feature id is masked to its low 32 bits; a null or zero result switches to the
      // synthetic negative id.
      val id = h.featureId?.toLong()?.and(0xFFFF_FFFFL)?.takeIf { it != 0L }
        ?: stableSyntheticOsmId(h.name, h.lat, h.lon)
      // Deduplication uses the id and coordinates at 5 decimals, so the same id at two positions
      // is written twice.
      val key = "$id|${"%.5f".format(java.util.Locale.US, h.lat)}|${"%.5f".format(java.util.Locale.US, h.lon)}"
      if (!seen.add(key)) continue
      val tags = JSONObject()
        .put("tourism", tag)
        .put("name", h.name.ifBlank { tag })
      out.put(
        JSONObject()
          .put("osm_id", id)
          .put("lat", h.lat)
          .put("lon", h.lon)
          .put("name", h.name)
          .put("tags", tags),
      )
    }
    return out.toString()
  }

  /**
   * Guess an OSM `tourism=*` value from a CoMaps `feature_type` label.
   * Defaults to "attraction".
   */
  internal fun tourismTagFromFeatureType(featureType: String): String {
    // Normalizes case, underscores, hyphens and whitespace, so "View_Point" becomes "view point".
    // The first matching branch wins, so "museum gallery" maps to museum.
    val ft = featureType.trim().lowercase(java.util.Locale.US).replace('_', ' ').replace('-', ' ').replace("\\s+".toRegex(), " ")
    return when {
      ft.contains("museum") -> "museum"
      ft.contains("view point") || ft.contains("viewpoint") -> "viewpoint"
      ft.contains("artwork") || ft.contains("gallery") -> "artwork"
      ft.contains("attraction") -> "attraction"
      ft.contains("castle") || ft.contains("monument") || ft.contains("memorial") -> "attraction"
      ft.contains("ruins") -> "attraction"
      else -> "attraction"
    }
  }

  /**
   * Stable negative id from name + lat/lon rounded to 5 decimals. Negative values can't
   * collide with real (positive) OSM ids.
   */
  private fun stableSyntheticOsmId(name: String, lat: Double, lon: Double): Long {
    val key = "$name|${"%.5f".format(java.util.Locale.US, lat)}|${"%.5f".format(java.util.Locale.US, lon)}"
    // Masking to 31 bits keeps the result between -1 and -2^31; equal keys always give equal ids.
    return -1L - (key.hashCode().toLong() and 0x7FFF_FFFFL)
  }

  /**
   * Rounds to the nearest 0.5, with rint sending ties to even: 0.25 becomes 0.0.
   */
  private fun roundToHalf(v: Double): Double = Math.rint(v * 2.0) / 2.0

  fun merge(query: String, comaps: List<FfiSearchHit>, navi: List<PlaceHit>, limit: Int): List<PlaceHit> {
    // With no CoMaps hits, or if the native merge throws, the app hits are returned unchanged.
    if (comaps.isEmpty()) return navi
    val naviByKey = HashMap<String, PlaceHit>()
    // putIfAbsent keeps the first app hit for duplicate keys, so the merged result restores that
    // original PlaceHit with its own osmId and fields.
    for (h in navi) naviByKey.putIfAbsent(hitKey(h.name, h.lat, h.lon), h)
    val mergedHits = try {
      comapsSearchMerge(query, false, comaps, navi.map(::naviToFfi), limit.toUInt())
    } catch (t: Throwable) {
      Log.w(TAG, "comaps_search_merge failed q=$query: ${t.message}")
      return navi
    }
    return mergedHits.map { merged ->
      val key = hitKey(merged.name, merged.lat, merged.lon)
      if (merged.source.startsWith("navi:")) {
        // If the merged name or coordinates differ from every original, a converted copy with
        // osmId 0 is used instead.
        naviByKey[key] ?: ffiToPlace(merged)
      } else {
        ffiToPlace(merged)
      }
    }
  }

  /**
   * Shared between the native callback and the waiting thread through a thread-safe list, a latch
   * and an atomic.
   */
  private class Collector(
    private val onPartial: ((List<FfiSearchHit>) -> Unit)?,
  ) : FfiSearchListener {
    val hits = CopyOnWriteArrayList<FfiSearchHit>()
    val done = CountDownLatch(1)
    private val startedAt = SystemClock.elapsedRealtime()
    val firstHitAt = AtomicLong(-1L)

    override fun onBatch(batch: FfiSearchBatch) {
      if (batch.hits.isNotEmpty()) {
        // Measured from Collector creation, which in searchDetailed comes before the readiness
        // wait, so it includes that wait.
        firstHitAt.compareAndSet(-1L, SystemClock.elapsedRealtime() - startedAt)
        hits.addAll(batch.hits)
        // onPartial always receives the whole accumulated list, not just the new batch.
        onPartial?.invoke(hits.toList())
      } else if (batch.isFinal && hits.isNotEmpty()) {
        onPartial?.invoke(hits.toList())
      }
      // Only a final batch releases the waiting loops; further final batches are harmless because
      // countDown at zero does nothing.
      if (batch.isFinal) done.countDown()
    }
  }

  internal fun ffiToPlace(h: FfiSearchHit): PlaceHit {
    // For example, " Cafe " becomes "comaps:cafe", and a blank type becomes "comaps:feature".
    val kind = h.featureType.trim().lowercase(Locale.ROOT).ifBlank { "feature" }
    return PlaceHit(
      osmId = 0,
      name = h.name,
      kind = "$COMAPS_KIND_PREFIX$kind",
      lat = h.lat,
      lon = h.lon,
      subArea = h.address,
      municipality = "",
      regionId = "",
    )
  }

  /**
   * The address is built from subArea and municipality, and NAVI_SOURCE marks the hit so merge can
   * map it back.
   */
  private fun naviToFfi(h: PlaceHit) = FfiSearchHit(
    h.name,
    joinNonBlank(h.subArea, h.municipality),
    h.kind,
    h.lat,
    h.lon,
    -1.0,
    FfiSearchHitKind.FEATURE,
    NAVI_SOURCE,
    emptyList(),
    null,
    null,
    null,
  )

  /**
   * Skips blank parts, so ("Centre", "") gives "Centre" with no stray comma.
   */
  private fun joinNonBlank(vararg parts: String) =
    parts.filter { it.isNotBlank() }.joinToString(", ")

  /**
   * Uses the full Double string, so only exactly equal coordinates match.
   */
  private fun hitKey(name: String, lat: Double, lon: Double) = "$name|$lat|$lon"
}
