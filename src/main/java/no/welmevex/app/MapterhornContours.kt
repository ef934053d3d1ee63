package no.welmevex.app

import android.util.Log
import org.maplibre.android.maps.MapLibreMap

/**
 * The contour lines drawn over the terrain. Before the style is replaced or the map torn down,
 * their layers and then their sources are removed while the map still answers.
 */
object MapterhornContours {
    private const val TAG = "MapterhornContours"

    /** Layer and source ids of the contours start with this. */
    private const val PREFIX = "contour"

    fun detachBeforeTeardown(map: MapLibreMap) {
        val style = map.style ?: return
        runCatching {
            style.layers.filter { it.id.startsWith(PREFIX) }.forEach { style.removeLayer(it) }
            style.sources.filter { it.id.startsWith(PREFIX) }.forEach { style.removeSource(it) }
        }.onFailure { Log.w(TAG, "contours not detached: ${it.message}") }
    }
}
