/*
 * Checks off the main thread whether a region may be deleted. A block reason goes to status;
 * otherwise the confirmation flag is raised.
 */
package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableState
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun checkRegionDeletion(
    path: String,
    dataDir: File,
    context: Context,
    status: MutableState<String>,
    confirmDeleteRegion: MutableState<Boolean>,
) {
    val blockReason = withContext(Dispatchers.IO) {
        // If the pack directory can't be resolved, the check runs with no pack directories.
        val packDir = runCatching { LongTripPackStorage.packDownloadDir(context) }.getOrNull()
        DownloadedRegionDelete.blockReason(path, dataDir, listOfNotNull(packDir))
    }
    if (blockReason != null) {
        status.value = blockReason
        return
    }
    confirmDeleteRegion.value = true
}
