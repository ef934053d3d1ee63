package no.welmevex.app

import org.maplibre.android.camera.CameraPosition
import org.maplibre.android.camera.CameraUpdateFactory
import org.maplibre.android.maps.MapLibreMap

/** Puts the camera back where it was held before a style swap; nothing when none was held. */
fun restoreHeldCamera(map: MapLibreMap, liveCam: CameraPosition?) {
    if (liveCam == null) return
    map.moveCamera(CameraUpdateFactory.newCameraPosition(liveCam))
}
