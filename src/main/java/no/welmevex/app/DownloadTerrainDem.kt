/*
 * Queues and runs a Mapterhorn DEM extraction for the selected Geofabrik region, and shows each
 * stage in the caller's Compose state. Both the queue step and the run step happen on an IO
 * thread. Progress, polling and tool-readiness flags are set around them. On completion the region
 * is remembered, offline integrity is inspected again and the style epoch is incremented.
 */
package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun downloadTerrainDem(
    context: Context,
    dataDir: File,
    selectedGeofabrikPath: MutableState<String>,
    status: MutableState<String>,
    toolsProcessReady: MutableState<Boolean>,
    pmtilesJobId: MutableState<String?>,
    pmtilesProgress: MutableState<String>,
    downloadPolling: MutableState<Boolean>,
    offlineIntegrity: MutableState<OfflineDataIntegrity.Report>,
    styleEpoch: MutableIntState,
) {
    // Surrounding whitespace is removed first, then surrounding slashes, so " /europe/norway/ "
    // becomes "europe/norway".
    val region = selectedGeofabrikPath.value.trim().trim('/')
    if (region.isEmpty()) {
        status.value = "Select a Geofabrik path first."
        return
    }
    DownloadProgressClear.clearIfIdle()
    // Tools stay marked not ready until a job completes. After a queue failure or a non-completed
    // status they remain false.
    toolsProcessReady.value = false
    status.value = "Extracting Mapterhorn DEM for $region..."
    val queued = withContext(Dispatchers.IO) {
        queueDemRegion(dataDir, region)
    }
    // A blank id or a status starting with "failed" stops here, before the job id is set.
    if (queued.id.isBlank() || queued.status.startsWith("failed")) {
        status.value = "DEM queue failed: ${queued.status}"
        return
    }
    pmtilesJobId.value = queued.id
    pmtilesProgress.value = "Downloading terrain DEM… 0%"
    downloadPolling.value = true
    val job = withContext(Dispatchers.IO) {
        runQueuedJob(dataDir, queued)
    }
    downloadPolling.value = false
    pmtilesProgress.value =
        formatProgressPct(context, job.bytesReceived, job.totalBytes, "Downloading terrain DEM…")
    status.value = "DEM ${job.status}: ${job.localPath}"
    if (job.status == "completed") {
        // Fall back to the file name when the job reports no region key.
        val regionKey = job.regionKey.ifBlank { File(job.localPath).nameWithoutExtension }
        MapHudPrefs.rememberDownloadedPmtilesRegion(context, regionKey)
        offlineIntegrity.value = OfflineDataIntegrity.inspect(context, dataDir)
        val nextEpoch = styleEpoch.intValue + 1
        styleEpoch.intValue = nextEpoch
        pmtilesProgress.value = ""
        pmtilesJobId.value = null
        toolsProcessReady.value = true
    }
}
