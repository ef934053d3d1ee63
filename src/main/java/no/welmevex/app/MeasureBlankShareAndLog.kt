package no.welmevex.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.Log
import androidx.compose.runtime.MutableState
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.MapView

private const val TAG = "BasemapBlankShare"

/** Sample grid per side. */
private const val GRID = 16

/**
 * Logs how much of the drawn map is one flat colour, sampled on a grid: a share near 1 after a
 * style change means the basemap drew nothing (missing tiles or a broken style).
 */
fun measureBlankShareAndLog(
    mapView: MapView,
    currentStyleKind: MutableState<BasemapStyleResolver.StyleKind?>,
    map: MapLibreMap,
) {
    val w = mapView.width
    val h = mapView.height
    if (w <= 0 || h <= 0) return
    runCatching {
        val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        mapView.draw(Canvas(bmp))
        val counts = HashMap<Int, Int>()
        for (gy in 0 until GRID) {
            for (gx in 0 until GRID) {
                val px = bmp.getPixel(gx * (w - 1) / (GRID - 1), gy * (h - 1) / (GRID - 1))
                counts[px] = (counts[px] ?: 0) + 1
            }
        }
        bmp.recycle()
        val share = (counts.values.maxOrNull() ?: 0).toDouble() / (GRID * GRID)
        Log.i(
            TAG,
            "blank_share=${"%.2f".format(share)} kind=${currentStyleKind.value} " +
                "zoom=${map.cameraPosition.zoom}",
        )
    }.onFailure { Log.w(TAG, "blank share not measured: ${it.message}") }
}
