/*
 * Applies one queued basemap style request to a MapLibre map and reports the outcome to
 * BasemapStyleApplyQueue through accept. A request that needs no base reload only redraws route,
 * track and DATEX overlays on the live style. Otherwise the function either reuses the mounted
 * style, when the resolver says setStyle can be skipped, or loads the resolved URI with setStyle.
 * The current-style MutableStates, styleReady and the shared atomic refs are read and written here
 * and by applyTerrainAndPitch. For that reason, the callbacks of both swap paths and the delayed
 * checks first confirm that applyGen is still current and return early when it is not.
 */
package no.welmevex.app

import android.content.Context

import androidx.compose.runtime.MutableState

import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.CoroutineScope

import org.maplibre.android.camera.CameraPosition
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.MapView

/**
 * applyGen identifies this request and is checked again after each asynchronous step, because a
 * newer request may have become current while the map was loading.
 */
fun applyResolvedStyleBody(
    applyGen: Int,
    request: BasemapStyleApplyQueue.Request,
    map: MapLibreMap,
    sourceKey: String,
    currentStyleUri: MutableState<String?>,
    currentStyleKind: MutableState<BasemapStyleResolver.StyleKind?>,
    currentMountedKey: MutableState<String?>,
    want3d: Boolean,
    onStyleNote: (String?) -> Unit,
    resolved: BasemapStyleResolver.ResolvedStyle,
    dataDir: File,
    stateRef: AtomicReference<MapRouteState>,
    mapView: MapView,
    vulkanRef: AtomicReference<Boolean>,
    tiltRef: AtomicReference<Double>,
    context: Context,
    mapScope: CoroutineScope,
    styleApplyGen: AtomicInteger,
    contoursEnabledRef: AtomicReference<Boolean>,
    unitSystemRef: AtomicReference<UnitSystem>,
    weatherPluginEnabled: Boolean,
    weatherMapSymbolsEnabled: Boolean,
    placeIndexDbPath: String?,
    weatherIconsDir: String?,
    weatherAppActive: Boolean,
    datexHud: DatexHudState,
    styleReady: MutableState<Boolean>,
    liveCam: CameraPosition?,
    prefer3dRef: AtomicReference<Boolean>,
) {
    // A request that is superseded before it starts does nothing and reports nothing to the queue.
    if (!BasemapStyleApplyQueue.isCurrent(applyGen)) return
    // The diagnostic bypass flag forces the full reload path even when the queue would only
    // refresh overlays.
    val reload =
        Fu49MapDiag.bypassStyleQueue ||
            BasemapStyleApplyQueue.shouldReloadBase(request)
    // In the overlay-only path the base style stays mounted, so the route, track and DATEX layers
    // are redrawn on it and ensureRouteAboveHillshade is applied again.
    if (!reload) {
        map.getStyle { style ->
            if (style == null) return@getStyle
            applyRouteToStyle(style, stateRef.get())
            applyTracksToStyle(style, stateRef.get().tracks, mapView.context)
            applyDatexToStyle(style, datexHud)
            ensureRouteAboveHillshade(style)
            invalidateViewportTiles(mapView, map)
            // The blank-share measurement runs 400 ms later and is dropped if another apply became
            // current in the meantime.
            mapView.postDelayed(
                {
                    if (!BasemapStyleApplyQueue.isCurrent(applyGen)) return@postDelayed
                    measureBlankShareAndLog(mapView, currentStyleKind, map)
                },
                400L,
            )
        }
        // Success is reported with deferred=false as soon as getStyle is requested, without
        // waiting on its callback, so a null style in that callback still counts as success.
        BasemapStyleApplyQueue.accept(
            BasemapStyleApplyQueue.Result(applyGen, sourceKey, success = true, deferred = false),
        )
        return
    }
    // Kept so a failed swap can fall back to the previous style.
    val previousStyleUri = currentStyleUri.value
    val previousStyleKind = currentStyleKind.value
    val previousMountedKey = currentMountedKey.value
    // From here on the request swaps or re-applies the base style, so the test hook opens an apply
    // for this generation before any map change.
    NaviMapTestHooks.beginStyleApply(applyGen)
    applyCameraTilt(vulkanRef, tiltRef, map)
    // The terrain flag is only cleared here when 3D is not wanted; nothing in this function sets
    // it to true.
    if (!want3d) NaviMapTestHooks.setLastTerrainAttached(false)
    onStyleNote(resolved.note)
    // An offline style without a note still names its basemap.
    if (resolved.kind == BasemapStyleResolver.StyleKind.OfflineProtomaps &&
        resolved.note.isNullOrBlank()
    ) {
        onStyleNote("Offline basemap (Protomaps)")
    }
    // The marker write gets the covering job's local path, or null when the resolved style has no
    // covering job.
    PmtilesArchiveGate.writeShownMarker(dataDir, resolved.coveringJob?.localPath)
    // Unless forceSetStyle is on, the resolver compares the mounted key and URI now on the map
    // with the resolved ones to decide whether setStyle can be skipped.
    val skipSetStyle =
        !Fu49MapDiag.forceSetStyle &&
            BasemapStyleResolver.shouldSkipSetStyle(
                currentMountedKey.value,
                currentStyleUri.value,
                resolved.mountedKey,
                resolved.styleUri,
            )
    Fu49MapDiag.dumpGeneratedStyle(
        resolved.styleUri,
        resolved.mountedKey,
        skipSetStyle,
        reload,
    )
    // In the reuse path the style on the map is kept; only the kind is updated at once, and the
    // URI and mounted key stay as they were.
    if (skipSetStyle) {
        currentStyleKind.value = resolved.kind
        map.getStyle { style ->
            if (!BasemapStyleApplyQueue.isCurrent(applyGen)) return@getStyle
            // If no style is loaded after all, the full applyResolvedStyle runs with force=true,
            // and this call ends without accepting a result itself.
            if (style == null) {
                applyResolvedStyle(
                    scope = mapScope,
                    prefer3dRef = prefer3dRef,
                    vulkanRef = vulkanRef,
                    contoursEnabledRef = contoursEnabledRef,
                    styleApplyGen = styleApplyGen,
                    context = context,
                    dataDir = dataDir,
                    currentStyleUri = currentStyleUri,
                    currentStyleKind = currentStyleKind,
                    currentMountedKey = currentMountedKey,
                    onStyleNote = onStyleNote,
                    stateRef = stateRef,
                    mapView = mapView,
                    tiltRef = tiltRef,
                    unitSystemRef = unitSystemRef,
                    weatherPluginEnabled = weatherPluginEnabled,
                    weatherMapSymbolsEnabled = weatherMapSymbolsEnabled,
                    placeIndexDbPath = placeIndexDbPath,
                    weatherIconsDir = weatherIconsDir,
                    weatherAppActive = weatherAppActive,
                    datexHud = datexHud,
                    styleReady = styleReady,
                    map = map,
                    force = true,
                )
                return@getStyle
            }
            // With a live style, terrain and pitch are applied on it directly, with the same
            // arguments the setStyle path uses.
            applyTerrainAndPitch(
                styleApplyGen = styleApplyGen,
                onStyleNote = onStyleNote,
                contoursEnabledRef = contoursEnabledRef,
                context = context,
                unitSystemRef = unitSystemRef,
                stateRef = stateRef,
                mapView = mapView,
                weatherPluginEnabled = weatherPluginEnabled,
                weatherMapSymbolsEnabled = weatherMapSymbolsEnabled,
                dataDir = dataDir,
                placeIndexDbPath = placeIndexDbPath,
                weatherIconsDir = weatherIconsDir,
                weatherAppActive = weatherAppActive,
                datexHud = datexHud,
                styleReady = styleReady,
                currentStyleKind = currentStyleKind,
                vulkanRef = vulkanRef,
                tiltRef = tiltRef,
                map = map,
                style = style,
                resolved = resolved,
                applyGen = applyGen,
            )
            Fu49MapDiag.dumpLiveStyle(
                style,
                File(context.filesDir, "map-styles/protomaps-light"),
                "same-uri",
            )
            Fu49MapDiag.logEvent(
                "style_same_uri",
                "uri=${resolved.styleUri}",
            )
            // Reported with deferred=true, unlike the overlay-only path, and only after terrain
            // and pitch were applied.
            BasemapStyleApplyQueue.accept(
                BasemapStyleApplyQueue.Result(applyGen, sourceKey, success = true, deferred = true),
            )
        }
        return
    }
    // Detach contours before the old style is torn down.
    MapterhornContours.detachBeforeTeardown(map)
    // The camera is held as the swap begins, not as the request began: a move made while the
    // style resolved stays.
    val held = map.cameraPosition
    // The setStyle callback decides the outcome; the current-style states are not changed before
    // it runs.
    map.setStyle(resolved.styleUri) { style ->
        // A stale load changes nothing, the camera included: the newer apply holds it.
        if (!BasemapStyleApplyQueue.isCurrent(applyGen)) return@setStyle
        // The camera is restored before the null check, so even a failed load leaves it at the
        // held position.
        restoreHeldCamera(map, held)
        if (style == null) {
            NaviMapTestHooks.setLastStyleLoadError("setStyle returned null (${resolved.styleUri})")
            onStyleNote("Map update failed; keeping the previous map")
            // keepPrevious is skipped only under the diagnostic flag; the failure is still
            // accepted below either way.
            if (Fu49MapDiag.disableKeepPrevious) {
                Fu49MapDiag.logEvent("keep_previous_skipped", "style null")
            } else {
                BasemapStyleApplyQueue.keepPrevious("Map update failed; keeping the previous map")
            }
            // The failure is reported under the previous URI when one existed, otherwise under
            // sourceKey; for example, a first load with no previous style reports sourceKey.
            BasemapStyleApplyQueue.accept(
                BasemapStyleApplyQueue.Result(
                    applyGen,
                    previousStyleUri ?: sourceKey,
                    success = false,
                    deferred = true,
                    note = "Map update failed; keeping the previous map",
                ),
            )
            // The states are reset to the snapshot only when a previous URI existed; on a first
            // load they keep whatever they hold.
            if (previousStyleUri != null) {
                currentStyleUri.value = previousStyleUri
                currentStyleKind.value = previousStyleKind
                currentMountedKey.value = previousMountedKey
            }
            // Mark the style ready even on the null-style fallback.
            styleReady.value = true
            NaviMapTestHooks.completeStyleApply(applyGen)
            return@setStyle
        }
        // The new URI, kind and mounted key are recorded before applyTerrainAndPitch, which is
        // given currentStyleKind.
        currentStyleUri.value = resolved.styleUri
        currentStyleKind.value = resolved.kind
        currentMountedKey.value = resolved.mountedKey
        applyTerrainAndPitch(
            styleApplyGen = styleApplyGen,
            onStyleNote = onStyleNote,
            contoursEnabledRef = contoursEnabledRef,
            context = context,
            unitSystemRef = unitSystemRef,
            stateRef = stateRef,
            mapView = mapView,
            weatherPluginEnabled = weatherPluginEnabled,
            weatherMapSymbolsEnabled = weatherMapSymbolsEnabled,
            dataDir = dataDir,
            placeIndexDbPath = placeIndexDbPath,
            weatherIconsDir = weatherIconsDir,
            weatherAppActive = weatherAppActive,
            datexHud = datexHud,
            styleReady = styleReady,
            currentStyleKind = currentStyleKind,
            vulkanRef = vulkanRef,
            tiltRef = tiltRef,
            map = map,
            style = style,
            resolved = resolved,
            applyGen = applyGen,
        )
        // Localized labels are applied after terrain and pitch, on the same loaded style.
        BasemapLocalizedLabels.applyToStyle(style)
        // applyTerrainAndPitch may move the camera; restore the held position again.
        restoreHeldCamera(map, held)
        Fu49MapDiag.dumpLiveStyle(
            style,
            File(context.filesDir, "map-styles/protomaps-light"),
            "applied",
        )
        Fu49MapDiag.logEvent(
            "style_loaded",
            "uri=${resolved.styleUri}",
        )
        // Tiles in view are invalidated now and again 400 ms later, together with the blank-share
        // measurement, if this generation is still current.
        invalidateViewportTiles(mapView, map)
        BasemapStyleApplyQueue.accept(
            BasemapStyleApplyQueue.Result(applyGen, sourceKey, success = true, deferred = true),
        )
        mapView.postDelayed(
            {
                if (!BasemapStyleApplyQueue.isCurrent(applyGen)) return@postDelayed
                invalidateViewportTiles(mapView, map)
                measureBlankShareAndLog(mapView, currentStyleKind, map)
            },
            400L,
        )
    }
}
