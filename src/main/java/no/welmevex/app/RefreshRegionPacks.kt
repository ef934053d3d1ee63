/*
 * Looks up the region's leaves off the main thread and either hands off to startRegionDownload or
 * checks them with ok. It then reports readiness through the shared state and refreshes the
 * installed maps on success.
 */
package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableState
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun refreshRegionPacks(
    path: String,
    label: String,
    context: Context,
    downloadPolling: MutableState<Boolean>,
    dataDir: File,
    packServerReadyIds: MutableState<List<String>>,
    regionDownloadProgress: MutableState<String>,
    toolsProcessReady: MutableState<Boolean>,
    packCatalogDataSource: MutableState<String>,
    status: MutableState<String>,
    mapState: MutableState<no.welmevex.app.MapRouteState>,
) {
    val leaves = withContext(Dispatchers.IO) { leaves(context, path) }
    // A null or an empty list both mean that no leaves are known, so the full region download path
    // is taken and the function returns early.
    if (leaves.isNullOrEmpty()) {
        downloadPolling.value = false
        startRegionDownload(
            dataDir = dataDir,
            context = context,
            packServerReadyIds = packServerReadyIds,
            regionDownloadProgress = regionDownloadProgress,
            downloadPolling = downloadPolling,
            toolsProcessReady = toolsProcessReady,
            packCatalogDataSource = packCatalogDataSource,
            status = status,
            mapState = mapState,
            regionPath = path,
        )
        return
    }
    val ready = withContext(Dispatchers.IO) {
        ok(context, leaves, label, path)
    }
    // Polling stops in both outcomes, and toolsProcessReady and the status text follow the result
    // of ok.
    downloadPolling.value = false
    toolsProcessReady.value = ready
    status.value = if (ready) "Maps ready: $label" else "Map download failed for $label"
    if (ready) {
        MwmMapDownloader.refreshInstalled(context)
    }
}
