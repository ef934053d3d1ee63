/*
 * Looks up a name and kind for a long-pressed point, then records the mark.
 */
package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun resolveAndMarkLongPress(
    lat: Double,
    lon: Double,
    onlinePlaceSearchEnabled: MutableState<Boolean>,
    context: Context,
    mapMarkPending: MutableState<MapMarkPending?>,
    mapState: MutableState<MapRouteState>,
    status: MutableState<String>,
) {
    val (name, kind) = resolveLabelAt(onlinePlaceSearchEnabled, context, lat, lon)
    // The lookup runs on the caller's dispatcher, and only the state writes in recordMapLongPress
    // switch to Main.
    withContext(Dispatchers.Main) {
        recordMapLongPress(lat, lon, name, kind, mapMarkPending, mapState, status)
    }
}
