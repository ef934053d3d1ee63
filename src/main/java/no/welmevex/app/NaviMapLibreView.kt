package no.welmevex.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.viewinterop.AndroidView
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import org.maplibre.android.camera.CameraUpdateFactory
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.MapView

/**
 * The map on the MapLibre path (no drape backend is packaged): one MapLibre [MapView] for the
 * screen's lifetime, created with the screen and destroyed when it leaves composition, so its map
 * stops handing itself to late callbacks. The camera follows [mapState]: each camera the screen
 * sets there (a launch extra, a chosen place) moves the map to it. Each [styleEpoch] (the screen
 * bumps it when a map setting changes) queues the basemap style again with the map settings of
 * [driveHud] and the saved weather options.
 */
@Composable
fun NaviMapLibreView(
    mapState: MutableState<MapRouteState>,
    modifier: Modifier = Modifier,
    styleEpoch: Int = 0,
    driveHud: DriveHudState = DriveHudState(),
) {
    val context = LocalContext.current
    // The style requests resume on the main thread's own dispatcher and end with the view.
    val scope = remember { CoroutineScope(SupervisorJob() + Dispatchers.Main) }
    val dataDir = remember { NaviAppData.resolve(context) }
    val styleApplyGen = remember { AtomicInteger(BasemapStyleApplyQueue.newest()) }
    val currentStyleUri = remember { mutableStateOf<String?>(null) }
    val currentStyleKind = remember { mutableStateOf<BasemapStyleResolver.StyleKind?>(null) }
    val currentMountedKey = remember { mutableStateOf<String?>(null) }
    val styleReady = remember { mutableStateOf(false) }
    val mapView = remember { MapView(context).apply { onCreate(null) } }
    DisposableEffect(mapView) {
        mapView.onStart()
        mapView.onResume()
        onDispose {
            mapView.onPause()
            mapView.onStop()
            mapView.onDestroy()
            scope.cancel()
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
    LaunchedEffect(mapView, styleEpoch) {
        mapView.getMapAsync { map ->
            applyResolvedStyle(
                scope = scope,
                prefer3dRef = AtomicReference(driveHud.optIn3d),
                vulkanRef = AtomicReference(driveHud.vulkanAvailable),
                contoursEnabledRef = AtomicReference(driveHud.contoursEnabled),
                styleApplyGen = styleApplyGen,
                context = context,
                dataDir = dataDir,
                currentStyleUri = currentStyleUri,
                currentStyleKind = currentStyleKind,
                currentMountedKey = currentMountedKey,
                onStyleNote = {},
                stateRef = AtomicReference(mapState.value),
                mapView = mapView,
                tiltRef = AtomicReference(driveHud.cameraTiltDeg),
                unitSystemRef = AtomicReference(driveHud.unitSystem),
                weatherPluginEnabled = MapHudPrefs.loadWeatherOverlay(context),
                weatherMapSymbolsEnabled = MapHudPrefs.loadWeatherMapSymbols(context),
                placeIndexDbPath = null,
                weatherIconsDir = null,
                weatherAppActive = true,
                datexHud = DatexHudState(),
                styleReady = styleReady,
                map = map,
            )
        }
    }
    AndroidView(factory = { mapView }, modifier = modifier.testTag("map_view"))
}
