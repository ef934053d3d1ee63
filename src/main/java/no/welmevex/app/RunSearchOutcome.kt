/*
 * Runs one query through three sources in order (the local engine via ComapsSearchBridge, the
 * offline place index, then optionally OnlinePlaceSearch) and folds them into a PlaceSearchOutcome
 * along with the engine's timing figures. The camera position in mapState biases both local
 * sources and the ranking. The ensureActive calls between stages make a cancelled search throw
 * instead of returning stale hits. A country-qualified query is searched on its place part only,
 * and the combined hits are then filtered by that country code.
 */
package no.welmevex.app

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.MutableState
import java.io.File
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import uniffi.navi.PlaceHit
import uniffi.navi.placeIndexHasEntries
import uniffi.navi.searchPlaces
import uniffi.navi.searchPlacesBiased

// Free-text place search: combines the local search engine, the offline place index and
// an optional online provider into one PlaceSearchOutcome.

internal suspend fun runSearchOutcome(
    scope: CoroutineScope,
    trimmed: String,
    dataDir: File,
    allowOnlineFallback: Boolean,
    context: Context,
    mapState: MutableState<MapRouteState>,
    searchHits: MutableState<List<PlaceHit>>,
    searchBusy: MutableState<Boolean>,
    onlinePlaceSearchEnabled: MutableState<Boolean>,
    nominatimBaseUrl: MutableState<String>,
): PlaceSearchOutcome {
    scope.ensureActive()
    val countryQualified = splitCountryQualifiedQuery(trimmed)
    // If splitting leaves an empty place part, the search falls back to the whole trimmed text.
    val searchQuery = countryQualified.placeQuery.ifBlank { trimmed }
    val countryIso = countryQualified.countryIso
    val placeIndexPath = resolvePlaceIndexDb(context).absolutePath
    // dbReady is only reported in the outcome, and a failed lookup counts as false. It never stops
    // the search.
    val dbReady = runCatching {
        placeIndexHasEntries(placeIndexPath)
    }.getOrDefault(false)
    scope.ensureActive()
    // Local engine search; incremental results are published on the main thread
    // while this search is still active.
    val mainHandler = Handler(Looper.getMainLooper())
    val localOutcome = ComapsSearchBridge.searchDetailed(
        query = searchQuery,
        biasLat = mapState.value.cameraLat,
        biasLon = mapState.value.cameraLon,
        limit = 80,
        stillActive = { scope.isActive },
        onPartial = { incremental ->
            if (incremental.isNotEmpty()) {
                // Mapping runs on the calling thread, and only the state writes are posted to the
                // main looper.
                val mapped = incremental.map { ComapsSearchBridge.ffiToPlace(it) }
                mainHandler.post {
                    // This check is repeated inside the posted block because it may run after
                    // cancellation, so late partial hits cannot overwrite newer state.
                    if (scope.isActive) {
                        searchHits.value = mapped
                        searchBusy.value = true
                    }
                }
            }
        },
    )
    // Results from an engine that was not ready are discarded, so they never count as local
    // coverage below.
    val localHits = if (localOutcome.notReady) emptyList() else localOutcome.hits
    // Cancellation point before the offline index query and the online fallback.
    scope.ensureActive()
    val rawOfflineHits = runCatching {
        val cameraLat = mapState.value.cameraLat
        val cameraLon = mapState.value.cameraLon
        // Null or non-finite coordinates, and exactly (0.0, 0.0), all fall back to the unbiased
        // searchPlaces call.
        if (
            cameraLat != null &&
                cameraLon != null &&
                cameraLat.isFinite() &&
                cameraLon.isFinite() &&
                (cameraLat != 0.0 || cameraLon != 0.0)
        ) {
            searchPlacesBiased(
                placeIndexPath,
                searchQuery,
                80u,
                cameraLat,
                cameraLon,
                visibleSearchRegion(mapState),
            )
        } else {
            searchPlaces(placeIndexPath, searchQuery, 80u)
        }
    }.getOrElse {
        // A thrown index query becomes a single hit of kind "index:error" that carries the
        // message, so the error travels in the normal result list.
        listOf(
            PlaceHit(
                osmId = 0,
                name = "Search data error: ${it.message}",
                kind = "index:error",
                lat = 0.0,
                lon = 0.0,
                subArea = "",
                municipality = "",
                regionId = "",
            ),
        )
    }
    val indexError = rawOfflineHits.firstOrNull { it.kind == "index:error" }
    // The search stops with empty hits only when the local engine also found nothing. Otherwise
    // the error hit is filtered out and the local hits carry the result.
    if (indexError != null && localHits.isEmpty()) {
        return PlaceSearchOutcome(
            hits = emptyList(),
            dbReady = dbReady,
            onlineSearchUsed = false,
            onlineSearchNoResults = false,
            indexError = indexError.name,
            searchReadyWaitMs = localOutcome.timing.readyWaitMs,
            searchFirstResultMs = localOutcome.timing.firstResultMs,
            searchTotalMs = localOutcome.timing.totalMs,
            searchNotReady = localOutcome.notReady,
        )
    }
    val offlineHits = rawOfflineHits.filter { it.kind != "index:error" }
    // Only offline hits in regions that PlaceIndexReady reports as ready reach ranking.
    var rankedOffline = rankPlaceHits(
        query = searchQuery,
        hits = PlaceIndexReady.filterHitsToReadyRegions(dataDir, offlineHits),
        cameraLat = mapState.value.cameraLat,
        cameraLon = mapState.value.cameraLon,
        searchViewport = visibleSearchRegion(mapState),
    )
    // Local engine hits are merged into the ranked offline index hits.
    val localSearchCovered = localHits.isNotEmpty()
    if (localSearchCovered) {
        rankedOffline = ComapsSearchBridge.merge(searchQuery, localHits, rankedOffline, 80)
    }
    val shouldTryOnline = allowOnlineFallback &&
        onlinePlaceSearchEnabled.value &&
        nominatimBaseUrl.value.isNotBlank() &&
        BasemapStyleResolver.hasNetwork(context)
    val onlineHits = if (shouldTryOnline) {
        scope.ensureActive()
        // An empty online result becomes null, so it is handled like a search that was never
        // tried. The online query gets the full trimmed text, including any country part.
        OnlinePlaceSearch.search(context, trimmed, limit = 20, enrichGeocodes = false, true).ifEmpty {
            null
        }
    } else {
        null
    }
    // Merging happens only when both lists are non-empty. With 5 online hits and no offline hits,
    // the 5 online hits are returned as they are.
    val combined = when {
        onlineHits != null && rankedOffline.isNotEmpty() -> mergeOnlineAndOfflinePlaceHits(
            query = searchQuery,
            online = onlineHits,
            offline = rankedOffline,
            cameraLat = mapState.value.cameraLat,
            cameraLon = mapState.value.cameraLon,
            searchViewport = visibleSearchRegion(mapState),
        )
        else -> (onlineHits ?: rankedOffline)
    }
    scope.ensureActive()
    // The country filter runs after merging, so it also removes online hits.
    val rawCombined = combined.filterHitsByCountryIso(countryIso)
    // Without online or local engine hits, prefer feature-like kinds; keep all hits if none match.
    val ranked = if (onlineHits != null || localSearchCovered) {
        rawCombined
    } else {
        rawCombined.filter { hit ->
            val kind = hit.kind.lowercase(Locale.ROOT)
            kind.contains("place") || kind.contains("amenity") || kind.contains("tourism") ||
                kind.contains("peak") || kind.contains("hut") || kind.contains("natural") ||
                kind.contains("highway") || kind.contains("addr") || kind.contains("building")
        }.ifEmpty { rawCombined }
    }
    return PlaceSearchOutcome(
        hits = ranked,
        dbReady = dbReady,
        onlineSearchUsed = onlineHits != null,
        onlineSearchNoResults = shouldTryOnline && onlineHits == null && BasemapStyleResolver.hasNetwork(context),
        searchReadyWaitMs = localOutcome.timing.readyWaitMs,
        searchFirstResultMs = localOutcome.timing.firstResultMs,
        searchTotalMs = localOutcome.timing.totalMs,
        searchNotReady = localOutcome.notReady,
    )
}
