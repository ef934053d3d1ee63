/*
 * Builds one POI lookahead JSON string per route simulation sample, in sample order. For each
 * sample it ensures pack coverage around the position. When no pack records match, it loads from
 * the resolved PBF. It then queries without a heading. A failure for any sample yields an
 * empty-hits JSON, so the output size always equals the input size.
 */
package no.welmevex.app

import androidx.compose.runtime.MutableState
import java.io.File
import uniffi.navi.ensurePoiLookaheadCovering
import uniffi.navi.ensurePoiLookaheadLoaded
import uniffi.navi.poiLookaheadQueryJson

suspend fun poiLookaheadJsons(
    samples: List<RouteSimSample>,
    dataDir: File,
    packDirs: String,
    strictHoursUnknown: MutableState<Boolean>,
): MutableList<String> = samples.map { sample ->
    runCatching {
        val ids = ensurePoiLookaheadCovering(
            dataDir = dataDir.absolutePath,
            packDirs = packDirs,
            lat = sample.lat,
            lon = sample.lon,
        )
        // No pack records cover the sample: load the lookahead from the PBF instead.
        if (ids.records.toLong() == 0L) {
            RouteReplan.resolvePbf(dataDir)?.let { pbf ->
                ensurePoiLookaheadLoaded(dataDir.absolutePath, pbf.absolutePath)
            }
        }
        poiLookaheadQueryJson(
            lat = sample.lat,
            lon = sample.lon,
            headingDeg = null,
            enabled = true,
            strictHoursUnknown = strictHoursUnknown.value,
        )
    }.getOrElse { """{"hits":[]}""" }
}.toMutableList()
