/*
 * Returns POI lookahead hits as JSON after ensuring an index covers the position, falling back to
 * the PBF when no pack does; any failure yields an empty hits list.
 */
package no.welmevex.app

import java.io.File

import uniffi.navi.ensurePoiLookaheadCovering
import uniffi.navi.ensurePoiLookaheadLoaded
import uniffi.navi.poiLookaheadQueryJson

/** POI lookahead query; loads the index from the PBF when no pack covers the position. */
internal suspend fun poiLookaheadRaw(
    dataDir: File,
    packDirs: String,
    lat: Double,
    lon: Double,
    headingDeg: Double?,
    lookaheadEnabled: Boolean,
): String =
    runCatching {
        val dataDirPath = dataDir.absolutePath
        val loaded = ensurePoiLookaheadCovering(dataDirPath, packDirs, lat, lon)
        // Zero records triggers the PBF load; if no PBF resolves, the query still runs without
        // loading one.
        if (loaded.records == 0u) {
            RouteReplan.resolvePbf(dataDir)?.let { pbf ->
                ensurePoiLookaheadLoaded(dataDirPath, pbf.absolutePath)
            }
        }
        poiLookaheadQueryJson(
            lat,
            lon,
            headingDeg,
            enabled = lookaheadEnabled,
            strictHoursUnknown = false,
        )
    }.getOrDefault("""{"hits":[]}""")
