package no.welmevex.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.viewinterop.AndroidView
import org.maplibre.android.camera.CameraUpdateFactory
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.MapView

/**
 * The map on the MapLibre path (no drape backend is packaged): one MapLibre [MapView] for the
 * screen's lifetime, created with the screen and destroyed when it leaves composition, so its map
 * stops handing itself to late callbacks. The camera follows [mapState]: each camera the screen
 * sets there (a launch extra, a chosen place) moves the map to it.
 */
@Composable
fun NaviMapLibreView(mapState: MutableState<MapRouteState>, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val mapView = remember { MapView(context).apply { onCreate(null) } }
    DisposableEffect(mapView) {
        mapView.onStart()
        mapView.onResume()
        onDispose {
            mapView.onPause()
            mapView.onStop()
            mapView.onDestroy()
        }
    }
    val state = mapState.value
    LaunchedEffect(mapView, state.cameraLat, state.cameraLon, state.cameraZoom, state.layerEpoch) {
        val lat = state.cameraLat ?: return@LaunchedEffect
        val lon = state.cameraLon ?: return@LaunchedEffect
        mapView.getMapAsync { map ->
            val zoom = state.cameraZoom ?: map.cameraPosition.zoom
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(lat, lon), zoom))
        }
    }
    AndroidView(factory = { mapView }, modifier = modifier.testTag("map_view"))
}
