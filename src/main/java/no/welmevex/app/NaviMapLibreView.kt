package no.welmevex.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.viewinterop.AndroidView
import org.maplibre.android.maps.MapView

/**
 * The map on the MapLibre path (no drape backend is packaged): one MapLibre [MapView] for the
 * screen's lifetime, created with the screen and destroyed when it leaves composition, so its map
 * stops handing itself to late callbacks.
 */
@Composable
fun NaviMapLibreView(modifier: Modifier = Modifier) {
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
    AndroidView(factory = { mapView }, modifier = modifier.testTag("map_view"))
}
