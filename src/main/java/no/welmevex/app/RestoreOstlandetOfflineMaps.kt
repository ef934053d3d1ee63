/*
 * Restores the Ostlandet offline maps from staging on an IO thread and shows the returned message
 * as the status. Only an "OK:" result remembers the region, inspects offline integrity again and
 * increments the style epoch.
 */
package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun restoreOstlandetOfflineMaps(
    context: Context,
    dataDir: File,
    status: MutableState<String>,
    offlineIntegrity: MutableState<OfflineDataIntegrity.Report>,
    styleEpoch: MutableIntState,
) {
    status.value = "Restoring staged offline maps…"
    val result = withContext(Dispatchers.IO) {
        OfflinePmtilesBootstrap.restoreOstlandetFromStaging(dataDir)
    }
    status.value = result
    // Any other result leaves the preferences, the integrity report and the epoch unchanged.
    if (result.startsWith("OK:")) {
        MapHudPrefs.rememberDownloadedPmtilesRegion(context, "europe_norway_ostlandet")
        offlineIntegrity.value = OfflineDataIntegrity.inspect(context, dataDir)
        val nextEpoch = styleEpoch.intValue + 1
        styleEpoch.intValue = nextEpoch
    }
}
