package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableState
import java.io.File
import kotlinx.coroutines.delay

/**
 * Downloads a Geofabrik region extract through the region download queue, then its basemap
 * and place index, keeping the tools' progress and status lines current until it is done.
 * The pack server's catalog is read first, so the tools know which regions it serves ready.
 */
internal suspend fun startRegionDownload(
    dataDir: File,
    context: Context,
    packServerReadyIds: MutableState<List<String>>,
    regionDownloadProgress: MutableState<String>,
    downloadPolling: MutableState<Boolean>,
    toolsProcessReady: MutableState<Boolean>,
    packCatalogDataSource: MutableState<String>,
    status: MutableState<String>,
    mapState: MutableState<MapRouteState>,
    regionPath: String,
) {
    val path = GeofabrikDownloadCatalog.canonicalizePath(regionPath)
    if (path.isEmpty()) {
        status.value = "Select a Geofabrik path first."
        return
    }
    discoverPackCatalogOrNull()?.let {
        packServerReadyIds.value = it.readyRegionIds
        packCatalogDataSource.value = it.dataSource
    }
    val name = RegionCoverage.displayName(path)
    toolsProcessReady.value = false
    downloadPolling.value = true
    status.value = "Downloading $name…"
    val target = PackRegionAvailability.pbfFile(dataDir, path)
    RegionDownloadBackground.ensureStartedWithNetworkState(
        geofabrikPath = path,
        url = GeofabrikDownloadCatalog.pbfUrl(path),
        filename = target.name,
        startPhase = RegionDownloadBackground.Phase.Download,
        packDirPath = target.parentFile!!.absolutePath,
        startDrain = !RegionDownloadBackground.isRunning(),
        dataDir = dataDir,
        context = context,
        userLat = mapState.value.gpsLat.takeIf { it != 0.0 },
        userLon = mapState.value.gpsLon.takeIf { it != 0.0 },
    )
    while (RegionDownloadBackground.isRunning()) delay(500)
    regionDownloadProgress.value = RegionDownloadBackground.uiLine()
    downloadPolling.value = false
    val ready = target.isFile && RegionDownloadBackground.isUsable(path)
    toolsProcessReady.value = ready
    status.value = if (ready) "Region ready: $name" else RegionDownloadBackground.uiLine().ifBlank { "Map download failed for $name" }
    runCatching { InstalledMaps.refresh(context) }
}
