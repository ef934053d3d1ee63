package no.welmevex.app

import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.viewinterop.AndroidView
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import org.maplibre.android.camera.CameraUpdateFactory
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.MapView

/**
 * The map on the MapLibre path (no drape backend is packaged): one MapLibre [MapView] for the
 * screen's lifetime, created with the screen and destroyed when it leaves composition, so its map
 * stops handing itself to late callbacks. The camera follows [mapState]: each camera the screen
 * sets there (a launch extra, a chosen place) moves the map to it. Its basemap style is the one
 * [BasemapStyleResolver] picks for the camera, applied when the map is ready and again on each
 * [styleEpoch] (a change of the map settings).
 */
@Composable
fun NaviMapLibreView(mapState: MutableState<MapRouteState>, modifier: Modifier = Modifier, styleEpoch: Int = 0) {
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
    // The basemap: once the map is ready, and again on each styleEpoch, the style resolved for the
    // camera is applied. A new map has no style whatever the process-wide queue mounted last, so
    // its first apply is forced; its generations go on from the last one begun in this process,
    // so that the queue takes them as the newest.
    val scope = rememberCoroutineScope()
    val styleApplyGen = remember { AtomicInteger(NaviMapTestHooks.styleApplyBegun) }
    val styleUri = remember { mutableStateOf<String?>(null) }
    val styleKind = remember { mutableStateOf<BasemapStyleResolver.StyleKind?>(null) }
    val mountedKey = remember { mutableStateOf<String?>(null) }
    val styleReady = remember { mutableStateOf(false) }
    val stateRef = remember { AtomicReference(state) }
    stateRef.set(state)
    LaunchedEffect(mapView, styleEpoch) {
        mapView.getMapAsync { map ->
            applyResolvedStyle(
                scope = scope, prefer3dRef = AtomicReference(MapHudPrefs.loadOptIn3d(context)),
                vulkanRef = AtomicReference(false), contoursEnabledRef = AtomicReference(MapHudPrefs.loadContoursEnabled(context)),
                styleApplyGen = styleApplyGen, context = context, dataDir = NaviAppData.resolve(context),
                currentStyleUri = styleUri, currentStyleKind = styleKind, currentMountedKey = mountedKey,
                onStyleNote = { note -> if (note != null) Log.i("BasemapStyleApply", "note: $note") },
                stateRef = stateRef, mapView = mapView, tiltRef = AtomicReference(MapHudPrefs.loadCameraTiltDeg(context)),
                unitSystemRef = AtomicReference(UnitSystem.METRIC), weatherPluginEnabled = false,
                weatherMapSymbolsEnabled = false, placeIndexDbPath = PlaceIndexStorage.resolveDb(context)?.absolutePath,
                weatherIconsDir = null, weatherAppActive = false, datexHud = DatexHudState(), styleReady = styleReady,
                map = map, force = styleUri.value == null,
            )
        }
    }
    AndroidView(factory = { mapView }, modifier = modifier.testTag("map_view"))
}
