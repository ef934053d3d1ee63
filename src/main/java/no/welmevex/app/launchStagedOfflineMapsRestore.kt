package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Tools → Restore staged offline maps (RestoreStagedOfflineMapsLambda): moves the staged tile
 * archives into place off the main thread, with the result in [status]; a restore that passes
 * refreshes [offlineIntegrity] and restyles the map through [styleEpoch].
 */
@Suppress("UNCHECKED_CAST")
fun launchStagedOfflineMapsRestore(
    context: Context,
    status: MutableState<*>,
    offlineIntegrity: MutableState<*>,
    styleEpoch: MutableIntState,
): Job =
    MainScope().launch {
        restoreOstlandetOfflineMaps(
            context, NaviAppData.resolve(context), status as MutableState<String>,
            offlineIntegrity as MutableState<OfflineDataIntegrity.Report>, styleEpoch,
        )
    }
