/*
 * Applies a pending OSM update, then rebuilds what depends on the region's PBF. It checks the
 * stored plan, downloads on the IO dispatcher, clears the plan, finds the fresh PBF, readies its
 * place index, then starts background indexing. Each early return leaves a user-facing message in
 * the status state.
 */
package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableState
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun runOsmUpdate(
    dataDir: File,
    scope: CoroutineScope,
    pendingUpdatePlanDelegate: MutableState<String?>,
    statusDelegate: MutableState<String>,
    selectedGeofabrikPathDelegate: MutableState<String>,
    context: Context,
) {
    val plan = pendingUpdatePlanDelegate.value
    // A missing plan or an up-to-date plan both stop here, before any network work.
    if (plan.isNullOrBlank() || plan.contains("up to date", ignoreCase = true)) {
        statusDelegate.value = "Check for map updates first, or the map is already up to date."
        return
    }
    if (plan.contains("Unsupported", ignoreCase = true) || plan.contains("unsupported", ignoreCase = true)) {
        statusDelegate.value = "This map isn't set up for updates. Download a region in Tools first."
        return
    }
    statusDelegate.value = "Download in progress…"
    val report = withContext(Dispatchers.IO) { downloadOsmUpdate(dataDir) }
    // The plan is cleared whatever the report says, so a failed apply needs a new check before
    // retrying.
    pendingUpdatePlanDelegate.value = null
    if (!report.contains("PASS", ignoreCase = true)) {
        statusDelegate.value = OsmUpdateUserCopy.forApplyReport(report)
        return
    }
    val freshPbf = resolveRegionPbf(dataDir)
    // A passing update with no usable PBF stops here, skipping the index and background work.
    if (freshPbf == null || !freshPbf.isFile) {
        statusDelegate.value = "Map data updated."
        return
    }
    // The trimmed selected path wins, so "/europe/norway/" becomes "europe/norway". If it is
    // blank, the PBF's path relative to the packs directory is normalized instead.
    val pathForReady =
        selectedGeofabrikPathDelegate.value.trim().trim('/').takeIf { it.isNotBlank() }
            ?: PackRegionAvailability.normalize(freshPbf.relativeTo(File(dataDir, PackRegionAvailability.PACKS_DIR)).invariantSeparatorsPath)
    withContext(Dispatchers.IO) {
        ensurePlaceIndexReady(pathForReady, dataDir, freshPbf, context)
    }
    // Elevation data is passed only when that folder exists. A blank selected path becomes null
    // here, unlike pathForReady above.
    val autoElevDir = File(dataDir, "elevation").takeIf { it.isDirectory }
    IndexedMapsBackground.ensureStarted(
        scope = scope,
        pbf = freshPbf,
        dataDir = dataDir,
        elevationDir = autoElevDir,
        geofabrikPath =
            selectedGeofabrikPathDelegate.value.ifBlank { null },
    )
    statusDelegate.value =
        "Map data updated. Preparing search and routes in the background."
}
