package no.welmevex.app

import android.content.Context
import android.util.Log
import androidx.compose.runtime.MutableState
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.MapView

/**
 * Queues a basemap style for the camera: takes a new generation, resolves the style off the main
 * thread (it reads the PMTiles job store and writes the offline style) unless a newer request has
 * begun by then, then applies it on the main thread with the camera held as it is when the style
 * swap begins. [force] reloads the base even when the same source is mounted.
 */
fun applyResolvedStyle(
    scope: CoroutineScope,
    prefer3dRef: AtomicReference<Boolean>,
    vulkanRef: AtomicReference<Boolean>,
    contoursEnabledRef: AtomicReference<Boolean>,
    styleApplyGen: AtomicInteger,
    context: Context,
    dataDir: File,
    currentStyleUri: MutableState<String?>,
    currentStyleKind: MutableState<BasemapStyleResolver.StyleKind?>,
    currentMountedKey: MutableState<String?>,
    onStyleNote: (String?) -> Unit,
    stateRef: AtomicReference<MapRouteState>,
    mapView: MapView,
    tiltRef: AtomicReference<Double>,
    unitSystemRef: AtomicReference<UnitSystem>,
    weatherPluginEnabled: Boolean,
    weatherMapSymbolsEnabled: Boolean,
    placeIndexDbPath: String?,
    weatherIconsDir: String?,
    weatherAppActive: Boolean,
    datexHud: DatexHudState,
    styleReady: MutableState<Boolean>,
    map: MapLibreMap,
    force: Boolean = false,
) {
    val applyGen = styleApplyGen.incrementAndGet()
    // Taken before resolving, so an older request still resolving is already stale.
    BasemapStyleApplyQueue.begin(applyGen)
    val liveCam = map.cameraPosition
    val state = stateRef.get()
    // Without a camera target the GPS position picks the basemap.
    val lat = liveCam.target?.latitude ?: state.gpsLat
    val lon = liveCam.target?.longitude ?: state.gpsLon
    scope.launch {
        val (resolved, dem) = withContext(Dispatchers.IO) {
            // Every offline resolve writes the same style.json: one at a time, and none once a newer
            // request has begun, so a stale resolve never writes over the style a newer one mounts.
            synchronized(BasemapStyleResolver) {
                if (!BasemapStyleApplyQueue.isCurrent(applyGen)) return@withContext null
                BasemapStyleResolver.resolve(context, dataDir, lat, lon) to PmtilesArchiveGate.finishedJobs(dataDir)
                    .firstOrNull { PmtilesArchiveGate.isElevation(it) && PmtilesArchiveGate.covers(it, lat, lon) }?.localPath
            }
        } ?: return@launch
        // The queue keys on what the style shows, not only its URI (every offline mount is the
        // same style.json): the archives mounted, the terrain DEM, 3D, contours and the tilt.
        val sourceKey = "${resolved.styleUri} ${resolved.mountedKey} dem=$dem 3d=${prefer3dRef.get()} " +
            "contours=${contoursEnabledRef.get()} tilt=${tiltRef.get()}"
        val request = BasemapStyleApplyQueue.Request(applyGen, sourceKey, force)
        Log.i("BasemapStyleApply", "gen=$applyGen kind=${resolved.kind} uri=${resolved.styleUri} force=$force")
        applyResolvedStyleBody(
            applyGen = applyGen,
            request = request,
            map = map,
            sourceKey = sourceKey,
            currentStyleUri = currentStyleUri,
            currentStyleKind = currentStyleKind,
            currentMountedKey = currentMountedKey,
            want3d = prefer3dRef.get() == true,
            onStyleNote = onStyleNote,
            resolved = resolved,
            dataDir = dataDir,
            stateRef = stateRef,
            mapView = mapView,
            vulkanRef = vulkanRef,
            tiltRef = tiltRef,
            context = context,
            mapScope = scope,
            styleApplyGen = styleApplyGen,
            contoursEnabledRef = contoursEnabledRef,
            unitSystemRef = unitSystemRef,
            weatherPluginEnabled = weatherPluginEnabled,
            weatherMapSymbolsEnabled = weatherMapSymbolsEnabled,
            placeIndexDbPath = placeIndexDbPath,
            weatherIconsDir = weatherIconsDir,
            weatherAppActive = weatherAppActive,
            datexHud = datexHud,
            styleReady = styleReady,
            liveCam = liveCam,
            prefer3dRef = prefer3dRef,
        )
    }
}
