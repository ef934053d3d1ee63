/*
 * Produces one BgTick per call from the offline indexing jobs. It first checks that there is
 * material to index and resolves the region's PBF. It then starts the indexed-maps build and reads
 * its status line. Next it formats the place-index status, and it may start a place-index build
 * for the next region. Running states are read last, so a job started during this tick already
 * counts as busy.
 */
package no.welmevex.app

import android.content.Context
import java.io.File

/**
 * Drives both indexing pipelines plus the auto-start of the next region and reports
 * their status lines. Does nothing when there is no material to index.
 */
internal fun naviMapTick(
    dataDir: File,
    regionPath: String,
    planning: Boolean,
    context: Context,
): BgTick {
    // With nothing to index, no job is started and an all-empty snapshot is returned.
    if (!OfflineIndexGate.hasMaterialToIndex(dataDir)) {
        return BgTick(indexedLine = "", placeLine = "", pushIndexedToStatus = false, pushPlaceToStatus = false, busy = false)
    }
    val pbf = if (regionPath.isNotEmpty()) {
        PackRegionAvailability.resolvePbfForRegion(dataDir, regionPath)
    } else {
        null
    }
    // The elevation directory is passed only if it exists, otherwise null.
    val elevDir = File(dataDir, "elevation").takeIf { it.isDirectory }
    val regionDl = RegionDownloadBackground.isRunning()

    // While a region download runs, no indexing starts and both lines stay empty.
    if (!regionDl && pbf != null) {
        IndexedMapsBackground.ensureStarted(pbf, dataDir, elevDir, regionPath.ifBlank { null })
    }

    var indexedLine = ""
    if (!regionDl && pbf != null) {
        indexedLine = IndexedMapsBackground.uiLine(pbf, dataDir)
    }

    // A build that ended since the last tick has its final line shown once.
    val finishedLine = if (!regionDl && !planning) PlaceIndexBackground.takeFinishedLine() else null
    var placeLine = finishedLine.orEmpty()
    // A running build's line is shown only when no finished line was taken this tick.
    if (!regionDl && PlaceIndexBackground.isRunning() && finishedLine == null) {
        placeLine = PlaceIndexBackground.statusLine()
        // For example, "Parsing ways" becomes "Preparing search: Parsing ways".
        if (placeLine.isBlank() || placeLine == "idle") {
            placeLine = "Preparing search… 0% (0 / 6)"
        } else if (!placeLine.startsWith("Preparing search", ignoreCase = true) &&
            !placeLine.startsWith("Region ready", ignoreCase = true)
        ) {
            placeLine = "Preparing search: $placeLine"
        }
    }

    // Auto-start the next region, falling back to the current selection.
    if (!planning && !regionDl && !PlaceIndexBackground.isRunning()) {
        // Trims whitespace and then slashes, so " /europe/norway/ " becomes "europe/norway".
        val autoPick = PlaceIndexAutoBuild.nextRegion(dataDir) ?: regionPath.trim().trim('/')
        if (autoPick.isNotEmpty() && PlaceIndexAutoBuild.mayStart(dataDir, autoPick)) {
            val autoPbf = OfflineIndexGate.resolveAutoIndexPbf(dataDir, autoPick)
            if (autoPbf != null && OfflineIndexGate.isIndexablePbf(autoPbf)) {
                val out = placeIndexDbForWrite(context)
                PlaceIndexBackground.ensureStarted(autoPbf, out, autoPick)
            }
        }
    }

    // These states are read after the possible starts above.
    val pi = IndexedMapsBackground.isRunning()
    val pp = PlaceIndexBackground.isRunning()
    return BgTick(
        indexedLine = indexedLine,
        placeLine = placeLine,
        pushIndexedToStatus = pi && !planning && !regionDl && indexedLine.isNotBlank(),
        pushPlaceToStatus = (pp || finishedLine != null) && !planning && !regionDl && placeLine.isNotBlank(),
        busy = pp || pi,
    )
}
