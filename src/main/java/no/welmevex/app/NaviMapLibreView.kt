package no.welmevex.app

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.view.GestureDetector
import android.util.Log
import android.view.MotionEvent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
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
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sinh
import kotlin.math.tan

/**
 * The map on the MapLibre path (no drape backend is packaged): one MapLibre [MapView] for the
 * screen's lifetime, created with the screen and destroyed when it leaves composition, so its map
 * stops handing itself to late callbacks. The camera follows [mapState]: each camera the screen
 * sets there (a launch extra, a chosen place) and its bearing move the map to it. A long press on
 * the map hands the pressed point to [onMapLongPress], as the drape map does;
 * NaviMapTestHooks.mapViewTouch lets a test touch the map view. Its basemap style is the one
 * [BasemapStyleResolver] picks for the camera, applied when the map is ready and again on each
 * [styleEpoch] (a change of the map settings), camera the screen sets and remembered archive, with
 * the map settings of [driveHud] and the saved weather options; the route and tracks are drawn
 * whenever they change. Each apply draws the DATEX roadworks of [datexHud], and a change of them
 * starts a new apply, so that an older one in flight draws nothing stale.
 */
@SuppressLint("ClickableViewAccessibility")
@Composable
fun NaviMapLibreView(
    mapState: MutableState<MapRouteState>,
    modifier: Modifier = Modifier,
    onMapLongPress: (Double, Double) -> Unit = { _, _ -> },
    styleEpoch: Int = 0,
    driveHud: DriveHudState = DriveHudState(),
    datexHud: DatexHudState = DatexHudState(),
) {
    val context = LocalContext.current
    val mapView = remember { MapView(context).apply { onCreate(null) } }
    val onLongPressRef = remember { AtomicReference(onMapLongPress) }
    onLongPressRef.set(onMapLongPress)
    DisposableEffect(mapView) {
        mapView.onStart()
        mapView.onResume()
        // The pressed point from the camera: Web Mercator with 512-px tiles at the screen's
        // density, its offset from the view centre turned by the camera's bearing.
        val longPress =
            GestureDetector(
                context,
                object : GestureDetector.SimpleOnGestureListener() {
                    override fun onLongPress(e: MotionEvent) {
                        mapView.getMapAsync { map ->
                            val camera = map.cameraPosition
                            val worldPx = 512.0 * 2.0.pow(camera.zoom) * mapView.resources.displayMetrics.density
                            val dx = e.x - mapView.width / 2.0
                            val dy = e.y - mapView.height / 2.0
                            val bearing = Math.toRadians(camera.bearing)
                            val east = dx * cos(bearing) - dy * sin(bearing)
                            val south = dx * sin(bearing) + dy * cos(bearing)
                            val lat0 = Math.toRadians(camera.target.latitude)
                            val x = (camera.target.longitude + 180.0) / 360.0 + east / worldPx
                            val y = (1.0 - ln(tan(lat0) + 1.0 / cos(lat0)) / PI) / 2.0 + south / worldPx
                            onLongPressRef.get()(Math.toDegrees(atan(sinh(PI * (1.0 - 2.0 * y)))), x * 360.0 - 180.0)
                        }
                    }
                },
            )
        // Returning false leaves the touches to the map's own gestures.
        mapView.setOnTouchListener { _, event ->
            longPress.onTouchEvent(event)
            false
        }
        NaviMapTestHooks.mapViewTouch = { event -> mapView.dispatchTouchEvent(event) }
        onDispose {
            NaviMapTestHooks.mapViewTouch = null
            mapView.setOnTouchListener(null)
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
    // The bearing the screen sets (its rotation mode's, a manual rotation) turns the map.
    LaunchedEffect(mapView, state.cameraBearing) {
        mapView.getMapAsync { map -> map.moveCamera(CameraUpdateFactory.bearingTo(state.cameraBearing)) }
    }
    // Auto zoom: while the fixes move along a route, the map takes the auto-zoom level.
    LaunchedEffect(mapView, state.gpsLat, state.gpsLon) {
        if (driveHud.autoZoomWhileMoving && state.polyline.isNotBlank() && (driveHud.currentSpeedKmh ?: 0.0) > 0.0) {
            mapView.getMapAsync { map -> map.moveCamera(CameraUpdateFactory.zoomTo(driveHud.autoZoomLevel)) }
        }
    }
    // The basemap: once the map is ready, and again on each styleEpoch, the style resolved for the
    // camera is applied. A new map has no style whatever the process-wide queue mounted last, so
    // its first apply is forced; its generations go on from the queue's newest in this process
    // (a request an earlier map view began and never applied included), so that the queue takes
    // them as the newest.
    val scope = rememberCoroutineScope()
    val styleApplyGen = remember { AtomicInteger(BasemapStyleApplyQueue.newest()) }
    val styleUri = remember { mutableStateOf<String?>(null) }
    val styleKind = remember { mutableStateOf<BasemapStyleResolver.StyleKind?>(null) }
    val mountedKey = remember { mutableStateOf<String?>(null) }
    val styleReady = remember { mutableStateOf(false) }
    val stateRef = remember { AtomicReference(state) }
    stateRef.set(state)
    // The route and tracks are drawn on the loaded style whenever they change.
    LaunchedEffect(mapView, state.polyline, state.tracks) {
        mapView.getMapAsync { map ->
            val style = map.style ?: return@getMapAsync
            applyRouteToStyle(style, state)
            applyTracksToStyle(style, state.tracks, context)
            ensureRouteAboveHillshade(style)
        }
    }
    // An archive that a region download, a terrain DEM or a restore remembers restyles the map.
    val archivesEpoch = remember { mutableIntStateOf(0) }
    DisposableEffect(context) {
        val prefs = context.getSharedPreferences(MapHudPrefs.PREFS, Context.MODE_PRIVATE)
        val onArchive = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            if (key == "pmtiles_regions") archivesEpoch.intValue++
        }
        prefs.registerOnSharedPreferenceChangeListener(onArchive)
        onDispose { prefs.unregisterOnSharedPreferenceChangeListener(onArchive) }
    }
    // A camera the screen moves to (a launch extra, a chosen place) gets its basemap too; the camera
    // effect above has moved the map there first.
    LaunchedEffect(mapView, styleEpoch, state.cameraLat, state.cameraLon, archivesEpoch.intValue, datexHud) {
        mapView.getMapAsync { map ->
            applyResolvedStyle(
                scope = scope, prefer3dRef = AtomicReference(driveHud.optIn3d),
                vulkanRef = AtomicReference(driveHud.vulkanAvailable), contoursEnabledRef = AtomicReference(driveHud.contoursEnabled),
                styleApplyGen = styleApplyGen, context = context, dataDir = NaviAppData.resolve(context),
                currentStyleUri = styleUri, currentStyleKind = styleKind, currentMountedKey = mountedKey,
                onStyleNote = { note -> if (note != null) Log.i("BasemapStyleApply", "note: $note") },
                stateRef = stateRef, mapView = mapView, tiltRef = AtomicReference(driveHud.cameraTiltDeg),
                unitSystemRef = AtomicReference(driveHud.unitSystem), weatherPluginEnabled = MapHudPrefs.loadWeatherOverlay(context),
                weatherMapSymbolsEnabled = MapHudPrefs.loadWeatherMapSymbols(context), placeIndexDbPath = PlaceIndexStorage.resolveDb(context)?.absolutePath,
                weatherIconsDir = null, weatherAppActive = false, datexHud = datexHud, styleReady = styleReady,
                map = map, force = styleUri.value == null,
            )
        }
    }
    AndroidView(factory = { mapView }, modifier = modifier.testTag("map_view"))
}
