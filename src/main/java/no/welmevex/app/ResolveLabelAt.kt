package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableState
import java.util.Locale

/**
 * The label and its kind for a point picked on the map (a long press or a GPS fix): the nearest
 * named place of the offline index ("map-resolved"), else, when the online search is on, the
 * place the server gives for it ("map-resolved"), else its coordinates ("map-mark").
 */
suspend fun resolveLabelAt(
    onlinePlaceSearchEnabled: MutableState<Boolean>,
    context: Context,
    lat: Double,
    lon: Double,
): Pair<String, String> {
    resolveNearbyLabel(lat, lon, context)?.takeIf { it.isNotBlank() }?.let { return it to "map-resolved" }
    if (onlinePlaceSearchEnabled.value) {
        reverseOnlinePlace(context, lat, lon)?.name?.takeIf { it.isNotBlank() }?.let { return it to "map-resolved" }
    }
    return String.format(Locale.US, "%.5f, %.5f", lat, lon) to "map-mark"
}
