package no.welmevex.app

import java.util.concurrent.atomic.AtomicReference
import org.maplibre.android.camera.CameraUpdateFactory
import org.maplibre.android.maps.MapLibreMap

/**
 * Tilts the camera to the chosen pitch. Without the Vulkan renderer the map stays flat, as the
 * map settings say (tilt is forced to 0 there).
 */
fun applyCameraTilt(
    vulkanRef: AtomicReference<Boolean>,
    tiltRef: AtomicReference<Double>,
    map: MapLibreMap,
) {
    val tilt = if (vulkanRef.get() == true) tiltRef.get() ?: 0.0 else 0.0
    map.moveCamera(CameraUpdateFactory.tiltTo(tilt))
}
