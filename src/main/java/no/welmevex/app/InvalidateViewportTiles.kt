package no.welmevex.app

import org.maplibre.android.camera.CameraUpdateFactory
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.MapView

/**
 * Makes the visible tiles load again after a style change: the camera is moved onto its own
 * position, which makes the map request the viewport's tiles, and the view is redrawn.
 */
fun invalidateViewportTiles(mapView: MapView, map: MapLibreMap) {
    runCatching { map.moveCamera(CameraUpdateFactory.newCameraPosition(map.cameraPosition)) }
    mapView.invalidate()
}
