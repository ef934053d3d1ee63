package no.welmevex.app

import android.content.Context

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Resolve a human label for [lat],[lon] after a map long-press and place the
 * pending mark.
 *
 * Switches to the main dispatcher before touching any Compose [MutableState]
 * — the lookup itself runs on whatever dispatcher the caller used.
 */
internal suspend fun lookupLongPressLabel(
    lat: Double,
    lon: Double,
    onlinePlaceSearchEnabled: MutableState<Boolean>,
    context: Context,
    markPending: MutableState<MapMarkPending?>,
    mapState: MutableState<MapRouteState>,
    status: MutableState<String>,
) {
    // The label is resolved on the caller's dispatcher before any state changes, so nothing is
    // marked while the lookup runs.
    val (name, kind) = resolveLabelAt(
        onlinePlaceSearchEnabled,
        context,
        lat,
        lon,
    )
    // recordMapLongPress, the fuller of the two marking functions (it also brings the camera to the
    // mark), writes Compose state, so it runs on Main; if resolveLabelAt throws, no mark is placed.
    withContext(Dispatchers.Main) {
        recordMapLongPress(
            lat = lat, lon = lon,
            name = name, kind = kind,
            mapMarkPending = markPending, mapState = mapState, status = status,
        )
    }
}
