package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Deletes a downloaded region off the main thread, then bumps the catalog and
// style epochs and re-inspects offline data when the delete succeeded.

suspend fun deleteDownloadedRegion(
    context: Context,
    dataDir: File,
    deletePath: String,
    status: MutableState<String>,
    packCatalogEpoch: MutableIntState,
    offlineIntegrity: MutableState<OfflineDataIntegrity.Report>,
    styleEpoch: MutableIntState
) {
    val deleted = withContext(Dispatchers.IO) {
        deleteDownloadedRegion(context, dataDir, deletePath)
    }
    status.value = deleted.message
    // On failure only the status message changes; the epochs and the integrity report keep their
    // old values.
    if (deleted.ok) {
        packCatalogEpoch.intValue += 1
        // The report is replaced before styleEpoch is bumped.
        offlineIntegrity.value =
            OfflineDataIntegrity.inspect(context, dataDir)
        styleEpoch.intValue += 1
    }
}
