/*
 * Shows a placeholder until the native drape backend reports ready, then embeds the backend's map
 * view with a full-size Compose canvas on top of it. Each composition copies its parameters into
 * atomic holders, so loops that keep running read current values without restarting. Two 250 ms
 * loops share a follow-grace timestamp and the last drape mode. The main-thread watcher reports
 * user pans out of follow mode, and the coroutine poll pushes night, contour, 3D, follow and
 * navigation settings and reports idle camera targets and rotation. Keyed effects push camera,
 * route, waypoint and marker changes, and the canvas draws DATEX dots and a long-press ring while
 * forwarding every touch to the map view.
 */
package no.welmevex.app

import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameMillis
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInteropFilter
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.compose.LocalLifecycleOwner
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.json.JSONArray
import java.io.File
import java.util.Calendar
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin

/** Compose host for the CoMaps C-API drape map: embeds the backend's map view and keeps camera,
 *  route, overlays and the DATEX / long-press markers in sync with [state]. */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun ComapsDrapeMap(
    state: MapRouteState,
    prefer3d: Boolean,
    cameraTiltDeg: Double,
    contoursEnabled: Boolean,
    rotationMode: MapRotationMode,
    navigating: Boolean,
    nightMode: DrapeDayNight,
    breakRemindersEnabled: Boolean,
    weatherPluginEnabled: Boolean,
    weatherMapSymbolsEnabled: Boolean,
    weatherAppActive: Boolean,
    weatherIconsDir: String,
    placeIndexDbPath: String,
    weatherMapEpoch: Int,
    datexHud: DatexHudState,
    datexEpoch: Int,
    bearingEpoch: Int,
    dataDir: File,
    modifier: Modifier = Modifier,
    onUserPan: () -> Unit = {},
    onMapLongPress: (Double, Double) -> Unit = { _, _ -> },
    onUserRotate: (Double) -> Unit = {},
    onCameraIdleTarget: (Double, Double, Double) -> Unit = { _, _, _ -> },
    onOpenMapDownloads: () -> Unit = {},
) {
    val ctx = LocalContext.current
    val owner = LocalLifecycleOwner.current
    val scope = rememberCoroutineScope()

    // Backend creation / init lifecycle. Polls until the drape is ready, so the host recovers when
    // maps arrive while this composable is shown.
    var ready by remember { mutableStateOf(ComapsDrape.state == ComapsDrape.State.READY) }
    // Short status code shown by the placeholder while not ready, null once the backend reports
    // READY.
    var initNote by remember { mutableStateOf<String?>(null) }
    LaunchedEffect(Unit) {
        while (isActive && !ready) {
            // Maps count as present if the data directory has the world file, any leaf map is
            // installed, or a session is already open.
            val hasMaps = MwmDataDir.hasWorldMwm(MwmDataDir.resolve(ctx)) ||
                MwmMapDownloader.state.installedLeaves.isNotEmpty() ||
                ComapsSessionBootstrap.isOpen()
            // Checks are ordered from most basic to least. The native library comes first, then
            // the packaged SDK, then map presence, then eligibility, and only then is
            // ensureInitialized called; the first failing check picks the note.
            initNote = when {
                !MwmClientBootstrap.nativeLoaded -> "native"
                !ComapsDrape.sdkPackaged() -> if (hasMaps) "nodrape" else "nomaps"
                !ComapsSessionBootstrap.isOpen() && !hasMaps -> "nomaps"
                !ComapsDrape.eligible() -> if (hasMaps) "starting" else "nomaps"
                else -> when (ComapsDrape.ensureInitialized(ctx)) {
                    ComapsDrape.State.READY -> {
                        ready = true
                        null
                    }
                    ComapsDrape.State.FAILED -> "failed"
                    ComapsDrape.State.UNAVAILABLE -> "failed"
                    else -> "starting"
                }
            }
            // Retries every 500 ms; the loop ends once ready flips to true or the effect leaves
            // composition.
            delay(500)
        }
    }
    val backend = ComapsDrape.backend
    // Returning early is enough because ready is Compose state: when the init loop sets it, this
    // function recomposes and runs past this point.
    if (!ready || backend == null) {
        DrapePlaceholder(modifier, initNote, ComapsDrape.lastError, onOpenMapDownloads)
        return
    }

    // Created once per composition instance and reused across recompositions; the AndroidView
    // factory below detaches it from any earlier parent.
    val view = remember { backend.createMapView(ctx) }
    // Keyed on backend, so a different backend object gets a fresh overlay helper.
    val overlays = remember(backend) { DrapeOverlays(backend) }
    val mainHandler = remember { Handler(Looper.getMainLooper()) }

    // Keep the long-running polls up to date with composition values without restarting them.
    val stateRef = remember { AtomicReference(state) }
    // Reassigned on every recomposition so that the Runnable and the loops, which capture only the
    // holder, always see the newest state.
    stateRef.set(state)
    val modeRef = remember { AtomicReference(rotationMode) }
    modeRef.set(rotationMode)
    val navRef = remember { AtomicBoolean(navigating) }
    navRef.set(navigating)
    val onPanRef = remember { AtomicReference(onUserPan) }
    onPanRef.set(onUserPan)
    val onRotRef = remember { AtomicReference(onUserRotate) }
    onRotRef.set(onUserRotate)
    val onIdleRef = remember { AtomicReference(onCameraIdleTarget) }
    onIdleRef.set(onCameraIdleTarget)
    val onLongPressRef = remember { AtomicReference(onMapLongPress) }
    onLongPressRef.set(onMapLongPress)
    val nightRef = remember { AtomicReference(nightMode) }
    nightRef.set(nightMode)
    // 3D is allowed when it is preferred or when a positive tilt was requested, e.g. prefer3d
    // false and tilt 30 gives true.
    val is3dAllowedRef = remember { AtomicBoolean(prefer3d || cameraTiltDeg > 0.0) }
    is3dAllowedRef.set(prefer3d || cameraTiltDeg > 0.0)
    val prefer3dRef = remember { AtomicBoolean(prefer3d) }
    prefer3dRef.set(prefer3d)
    val contoursRef = remember { AtomicBoolean(contoursEnabled) }
    contoursRef.set(contoursEnabled)
    val systemUiMode = LocalConfiguration.current.uiMode
    // Only the night bits of uiMode are compared, so other uiMode flags do not affect the dark
    // check.
    val isSystemDark = (systemUiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
    val isSystemDarkRef = remember { AtomicBoolean(isSystemDark) }
    isSystemDarkRef.set(isSystemDark)

    // Binds the backend to the current lifecycle owner and unbinds it from that same owner when
    // the owner changes or the map leaves composition.
    DisposableEffect(owner) {
        backend.attachLifecycle(owner)
        onDispose { backend.detachLifecycle(owner) }
    }

    // One-element arrays act as mutable boxes shared by the watcher Runnable and the poll
    // coroutine. The poll writes the grace deadline, and the watcher reads it to ignore mode
    // changes it caused.
    val followGraceUntil = remember { longArrayOf(0L) }
    // Starts at -1 so the first camera reading can never count as leaving follow mode.
    val lastFollowMode = remember { intArrayOf(-1) }

    // Reports a user pan when the drape drops out of follow mode; changes inside the grace window
    // were requested by the poll below.
    DisposableEffect(backend) {
        // Drape modes 3 and 4 are the follow modes. A pan is reported only on a switch from one of
        // them to another mode while the state still wants GPS follow, the 1500 ms grace set by
        // the poll has passed, and the view is on screen.
        val watcher = object : Runnable {
            override fun run() {
                val mode = backend.camera()?.mode
                if (mode != null) {
                    val previous = lastFollowMode[0]
                    lastFollowMode[0] = mode
                    val wasFollowing = previous == 3 || previous == 4
                    if (wasFollowing && mode != 3 && mode != 4 && stateRef.get().followGps &&
                        SystemClock.elapsedRealtime() > followGraceUntil[0] && view.isShown
                    ) {
                        onPanRef.get().invoke()
                    }
                }
                // Reschedules itself every 250 ms; onDispose removes the pending callback to stop
                // the chain.
                mainHandler.postDelayed(this, 250L)
            }
        }
        mainHandler.post(watcher)
        onDispose { mainHandler.removeCallbacks(watcher) }
    }

    // Failures are swallowed by runCatching, so a backend without this call does not break
    // composition.
    LaunchedEffect(backend) { runCatching { backend.blockTapEvents(true) } }

    // Pushes night, contour, 3D, follow and navigation settings to the drape and reports
    // camera idle targets and user rotation back to the host.
    LaunchedEffect(backend) {
        // Loop-local memory of what was last sent, so settings are only re-sent when they change.
        var navCameraOn = false
        var lastSig = ""
        var lastEmitAt = 0L
        var lastLogAt = 0L
        var lastNight: Boolean? = null
        while (isActive) {
            runCatching {
                val st = stateRef.get()
                // A test override wins; otherwise night is resolved from the chosen mode, the
                // system dark flag, GPS position, current epoch seconds and local hour.
                val night = NaviMapTestHooks.drapeNightOverride ?: resolveDrapeNight(
                    nightRef.get(),
                    isSystemDarkRef.get(),
                    st.gpsLat,
                    st.gpsLon,
                    System.currentTimeMillis() / 1000L,
                    useDrapeNight(backend),
                    Calendar.getInstance().get(Calendar.HOUR_OF_DAY),
                )
                // Also re-sends when the backend reports a different night value from the one
                // resolved, even if lastNight already matches.
                if (night != lastNight || backend.isNight() != night) {
                    backend.setNight(night)
                    lastNight = night
                }
                backend.setContours(contoursRef.get())
                backend.set3d(is3dAllowedRef.get(), prefer3dRef.get())
                // Desired follow mode: 0 is off, 1 north-up follow, 2 rotating follow. These match
                // the values derived from drape modes 3 and 4 below.
                val wantFollow =
                    if (st.followGps && !NaviMapTestHooks.disableGpsFollow) {
                        if (modeRef.get() == MapRotationMode.NorthUp) 1 else 2
                    } else {
                        0
                    }
                // A position of exactly 0,0 counts as no GPS fix.
                val hasFix = st.gpsLat != 0.0 || st.gpsLon != 0.0
                // Without a camera the rest of this pass is skipped, but the 250 ms delay still
                // runs and the next pass tries again.
                val cam = backend.camera() ?: return@runCatching
                val followMode =
                    when (cam.mode) {
                        3 -> 1
                        4 -> 2
                        else -> 0
                    }
                val now = SystemClock.elapsedRealtime()
                // Commands a mode change only when it differs from the current one and the
                // previous command's grace has expired. Follow is turned on only with a fix;
                // turning it off needs none. Example: want 2, actual 0, no fix, so nothing is
                // sent.
                if (wantFollow != followMode && now > followGraceUntil[0] && (wantFollow == 0 || hasFix)) {
                    // The deadline also mutes the watcher above, so the mode change this command
                    // causes is not reported as a user pan.
                    followGraceUntil[0] = now + 1500L
                    Log.i("ComapsDrapeMap", "set follow mode want=$wantFollow actual=$followMode hasFix=$hasFix")
                    backend.setFollowMode(wantFollow)
                }
                // The navigation camera is on only while navigating and following; toggling either
                // one sends a single setNavigation call.
                val navCamera = navRef.get() && wantFollow != 0
                if (navCamera != navCameraOn) {
                    navCameraOn = navCamera
                    Log.i("ComapsDrapeMap", "navigation camera on=$navCamera")
                    backend.setNavigation(navCamera, MwmProductionPlanner.lastRouteStyle == 1)
                }
                // Compass heading is pushed only in Compass mode and only when a test heading is
                // injected.
                if (modeRef.get() == MapRotationMode.Compass) {
                    NaviMapTestHooks.magneticHeadingDeg?.let { backend.pushCompass(it) }
                }
                // Logs the camera at most once every 5 s to keep the log small.
                if (now - lastLogAt > 5000L) {
                    lastLogAt = now
                    Log.i(
                        "ComapsDrapeMap",
                        "camera lat=%.5f lon=%.5f level=%.2f bearing=%.1f pitch=%.1f mode=%d view=%.0fx%.0f gps=%.5f,%.5f".format(
                            cam.lat, cam.lon, cam.level, cam.bearingDeg, cam.pitchDeg, cam.mode,
                            cam.widthPx, cam.heightPx, st.gpsLat, st.gpsLon,
                        ),
                    )
                }
                NaviMapTestHooks.lastCameraLat = cam.lat
                NaviMapTestHooks.lastCameraLon = cam.lon
                NaviMapTestHooks.lastCameraZoom = cam.level
                NaviMapTestHooks.lastCameraBearing = cam.bearingDeg
                NaviMapTestHooks.lastCameraPitch = cam.pitchDeg
                NaviMapTestHooks.drapeMode = cam.mode
                // The camera counts as idle once its signature has been unchanged for 400 ms.
                val sig = "%.5f,%.5f,%.2f,%.1f".format(cam.lat, cam.lon, cam.level, cam.bearingDeg)
                if (sig != lastSig) {
                    lastSig = sig
                    lastEmitAt = now
                } else if (lastEmitAt != 0L && now - lastEmitAt > 400L) {
                    lastEmitAt = 0L
                    onIdleRef.get().invoke(cam.lat, cam.lon, cam.level)
                    // Reports rotation only while not following and only when the drape bearing
                    // differs from the state bearing by more than 0.5°.
                    if (followMode == 0 && abs(cam.bearingDeg - st.cameraBearing) > 0.5) {
                        onRotRef.get().invoke(cam.bearingDeg)
                    }
                }
            }.exceptionOrNull()?.let { Log.w("ComapsDrapeMap", "poll failed", it) }
            // Runs even after a failed pass, since the failure is caught and logged above.
            delay(250)
        }
    }
    // Answers test-injected render-settle requests.
    LaunchedEffect(backend) {
        // A new test render-settle request id is acknowledged 1200 ms after it is seen by storing
        // it as the last handled id; older or equal ids are ignored.
        NaviMapTestHooks.lastReportedLayerCount = 1
        while (isActive) {
            delay(100)
            val t = NaviMapTestHooks.renderSettleRequestId
            if (t > NaviMapTestHooks.lastRenderSettleId) {
                delay(1200)
                NaviMapTestHooks.lastRenderSettleId = t
            }
        }
    }
    // Applies an external zoom change. Differences under 0.05 levels are ignored to avoid loops
    // with the idle report.
    LaunchedEffect(state.cameraZoom, ready) {
        val z = state.cameraZoom ?: return@LaunchedEffect
        val cam = backend.camera() ?: return@LaunchedEffect
        if (abs(cam.level - z) < 0.05) return@LaunchedEffect
        // Outside the follow modes the camera is recentred on the state position, falling back to
        // the current camera position. In follow modes only the scale changes, so the followed
        // position is kept: level 12 to target 14 gives scaleBy(4.0).
        if (cam.mode != 3 && cam.mode != 4) {
            backend.setCamera(state.cameraLat ?: cam.lat, state.cameraLon ?: cam.lon, z, 1000.0, false)
        } else {
            backend.scaleBy(2.0.pow(z - cam.level), false)
        }
        NaviMapTestHooks.lastCameraZoom = z
    }
    // While GPS follow is active the follow mode owns the camera, so explicit positions are
    // ignored.
    LaunchedEffect(state.cameraLat, state.cameraLon, state.followGps, ready) {
        if (state.followGps && !NaviMapTestHooks.disableGpsFollow) return@LaunchedEffect
        val lat = state.cameraLat ?: return@LaunchedEffect
        val lon = state.cameraLon ?: return@LaunchedEffect
        val cam = backend.camera()
        // -1.0 stands for no requested zoom: the skip check then ignores zoom and the value is
        // passed as-is to setCamera.
        val z = state.cameraZoom ?: -1.0
        // Skips when the camera is already within 1e-6 degrees of the target and, if a zoom is
        // requested, within 0.02 levels of it.
        if (cam != null && abs(cam.lat - lat) < 1e-6 && abs(cam.lon - lon) < 1e-6 &&
            (z < 0.0 || abs(cam.level - z) < 0.02)
        ) {
            return@LaunchedEffect
        }
        backend.setCamera(lat, lon, z, 1000.0, false)
    }
    // bearingEpoch forces a re-run even when the bearing value itself has not changed.
    LaunchedEffect(state.cameraBearing, bearingEpoch, ready) {
        if (!NaviMapTestHooks.applyBearingToMap) return@LaunchedEffect
        val camera = backend.camera() ?: return@LaunchedEffect
        // Mode 4 is the rotating follow mode, in which the drape sets its own bearing.
        if (camera.mode == 4) return@LaunchedEffect
        if (abs(angleDiff(camera.bearingDeg, state.cameraBearing)) < 0.5) {
            return@LaunchedEffect
        }
        backend.rotateTo(state.cameraBearing, false)
    }
    // Fit the route (and POI) when no explicit camera position is set.
    LaunchedEffect(state.polyline, ready) {
        // An explicit camera latitude takes priority over fitting to the route.
        if (state.polyline.isBlank() || state.cameraLat != null) return@LaunchedEffect
        val pts = parsePolylineLatLon(state.polyline)
        // The parse yields two values per vertex, so fewer than four values means fewer than two
        // vertices and no extent to fit.
        if (pts.size < 4) return@LaunchedEffect
        var minLat = Double.MAX_VALUE
        var maxLat = -Double.MAX_VALUE
        var minLon = Double.MAX_VALUE
        var maxLon = -Double.MAX_VALUE
        for (i in pts.indices step 2) {
            minLat = minOf(minLat, pts[i])
            maxLat = maxOf(maxLat, pts[i])
            minLon = minOf(minLon, pts[i + 1])
            maxLon = maxOf(maxLon, pts[i + 1])
        }
        // A POI at exactly 0,0 counts as unset and is left out of the extent.
        if (state.poiLat != 0.0 || state.poiLon != 0.0) {
            minLat = minOf(minLat, state.poiLat)
            maxLat = maxOf(maxLat, state.poiLat)
            minLon = minOf(minLon, state.poiLon)
            maxLon = maxOf(maxLon, state.poiLon)
        }
        backend.fitRect(minLat, minLon, maxLat, maxLon, false)
    }
    LaunchedEffect(state.polyline, state.routeSegmentsJson, ready, NaviMapTestHooks.skipComapsRouteRender) {
        // Clears first on every change, so an empty or skipped route leaves nothing from the
        // previous route on the map.
        backend.clearRoute()
        if (NaviMapTestHooks.skipComapsRouteRender) return@LaunchedEffect
        val (primary, secondary) = splitRouteSegmentPolylines(state.routeSegmentsJson)
        // Picks the primary segment polyline. The full polyline is used only when no segment
        // polyline exists at all; a lone secondary leaves the main route empty.
        val main =
            if (primary.isBlank()) {
                if (secondary.isBlank()) state.polyline else ""
            } else {
                primary
            }
        val pts = parsePolylineLatLon(main)
        val altPts = parsePolylineLatLon(secondary)
        val routeType = drapeRouteType()
        if (pts.size >= 4) {
            val sampled = downsamplePolylineLatLon(pts)
            // Turn indices are sent only when downsampling kept every vertex, so indices counted
            // on the unsampled vertex list are never paired with a shortened one.
            val turns =
                if (sampled.size == pts.size) MwmProductionPlanner.lastTurnPointIndices(state.polyline) else null
            backend.addSubroute(sampled, routeType, turns)
        }
        if (altPts.size >= 4) {
            // The secondary route is always sent with route type 1 and no turn indices.
            backend.addSubroute(downsamplePolylineLatLon(altPts), 1, null)
        }
    }
    LaunchedEffect(
        state.startLat,
        state.startLon,
        state.startName,
        state.viaLat,
        state.viaLon,
        state.viaName,
        state.viaPoints,
        state.endLat,
        state.endLon,
        state.endName,
        ready,
    ) {
        val coords = ArrayList<Double>()
        val names = ArrayList<String>()
        fun add(name: String, lat: Double, lon: Double) {
            // Any point at exactly 0,0 counts as unset and is dropped along with its name, so
            // coords and names stay aligned.
            if (lat == 0.0 && lon == 0.0) return
            coords.add(lat)
            coords.add(lon)
            names.add(name)
        }
        add(state.startName, state.startLat, state.startLon)
        // A non-empty waypoint list replaces the single via point.
        if (state.viaPoints.isNotEmpty()) {
            for (waypoint in state.viaPoints) add(waypoint.name, waypoint.lat, waypoint.lon)
        } else {
            add(state.viaName, state.viaLat, state.viaLon)
        }
        add(state.endName, state.endLat, state.endLon)
        // Fewer than two usable points clears the route markers with empty arrays.
        if (names.size < 2) {
            backend.setRoutePoints(DoubleArray(0), arrayOf())
        } else {
            backend.setRoutePoints(coords.toDoubleArray(), names.toTypedArray())
        }
    }
    val gpx = GpxImport.ui
    // Redraws the GPX lines and waypoints when the document or the selected line changes.
    LaunchedEffect(gpx.doc, gpx.selected, ready) {
        if (!ready) return@LaunchedEffect
        overlays.lines("navi-gpx", GpxImport.drapeLines(gpx))
        overlays.marks("navi-gpx-wpt", GpxImport.drapeMarks(gpx))
    }
    LaunchedEffect(gpx.fitEpoch, ready) {
        // Runs only after an explicit fit request; an epoch of 0 means none has been made yet.
        if (!ready || gpx.fitEpoch == 0) return@LaunchedEffect
        val doc = gpx.doc ?: return@LaunchedEffect
        val line = doc.lines.getOrNull(gpx.selected)
        val bounds = doc.bounds
        var minLat = bounds?.get(0) ?: 0.0
        var minLon = bounds?.get(1) ?: 0.0
        var maxLat = bounds?.get(2) ?: 0.0
        var maxLon = bounds?.get(3) ?: 0.0
        // A selected line overrides the document bounds. Its extent starts from the opposite
        // extremes so that the first point sets all four edges.
        if (line != null) {
            minLat = 90.0
            minLon = 180.0
            maxLat = -90.0
            maxLon = -180.0
            for (i in 0 until line.pointCount) {
                val lat = line.latlon[i * 2]
                val lon = line.latlon[i * 2 + 1]
                if (lat < minLat) minLat = lat
                if (lat > maxLat) maxLat = lat
                if (lon < minLon) minLon = lon
                if (lon > maxLon) maxLon = lon
            }
        }
        // Skips only when both spans are empty, e.g. a one-point line; a line that is flat in only
        // one direction is still fitted.
        if (maxLat <= minLat && maxLon <= minLon) return@LaunchedEffect
        backend.fitRect(minLat, minLon, maxLat, maxLon, true)
        NaviMapTestHooks.lastGpxFit = doubleArrayOf(minLat, minLon, maxLat, maxLon)
    }
    LaunchedEffect(state.positionLost, state.gpsEstimated, ready) {
        if (!ready) return@LaunchedEffect
        // The puck style comes from the lost-position and estimated-GPS flags and is mirrored into
        // the test hooks.
        val puck = puckState(state.positionLost, state.gpsEstimated)
        backend.setPuckState(puck)
        NaviMapTestHooks.lastPuckState = puck
    }
    LaunchedEffect(
        state.poiLat,
        state.poiLon,
        state.poiName,
        state.breakPois,
        state.campingPins,
        state.tracks,
        breakRemindersEnabled,
        ready,
    ) {
        val poiMarks = ArrayList<DrapeMark>()
        // A POI at exactly 0,0 counts as unset; an empty list still goes to overlays and clears
        // the old mark.
        if (state.poiLat != 0.0 || state.poiLon != 0.0) {
            poiMarks.add(DrapeMark(state.poiLat, state.poiLon, state.poiName, 0, 1))
        }
        overlays.marks("navi-poi", poiMarks)
        val breakMarks = ArrayList<DrapeMark>()
        // With reminders off the empty list clears break marks. Entries whose name contains that
        // substring are always skipped, and tent entries get a different icon.
        if (breakRemindersEnabled) {
            for (mark in state.breakPois) {
                if (mark.name.contains("Ramsh", ignoreCase = true)) continue
                val icon = if (mark.kind == "tent") 15 else 1
                breakMarks.add(DrapeMark(mark.lat, mark.lon, mark.name, icon, 6))
            }
        }
        overlays.marks("navi-breaks", breakMarks)
        overlays.marks("navi-camping", state.campingPins.map { (lat, lon) -> DrapeMark(lat, lon, "", 15, 3) })
        overlays.marks(
            "navi-tracks",
            state.tracks.map { DrapeMark(it.lat, it.lon, it.label, 22, 4, aprsSymbol(it.symbolKey)) },
        )
        NaviMapTestHooks.lastTrackFeatureCount = state.tracks.size
        NaviMapTestHooks.lastTrackOverlayCount = state.tracks.size
    }
    LaunchedEffect(datexEpoch, datexHud, ready) {
        val marks = ArrayList<DrapeMark>()
        // The overlay is built only when it is enabled and reports active events; otherwise the
        // empty list clears the marks.
        if (datexHud.overlayEnabled && datexHud.activeCount > 0) {
            // Malformed JSON becomes an empty array, so a bad payload clears the marks instead of
            // throwing.
            val events = runCatching { JSONArray(datexHud.activeJson) }.getOrNull() ?: JSONArray()
            for (i in 0 until events.length()) {
                val event = events.optJSONObject(i) ?: continue
                // The label is the road number, else the kind, else the fixed text DATEX.
                val label = event.optString("road_number").ifBlank { event.optString("kind") }
                val geometry = event.optJSONArray("geometry")
                var lat = event.optDouble("lat", Double.NaN)
                var lon = event.optDouble("lon", Double.NaN)
                // Events without a finite lat/lon fall back to the first pair in their geometry;
                // events still without finite values are dropped.
                if ((!lat.isFinite() || !lon.isFinite()) && geometry != null && geometry.length() > 0) {
                    val first = geometry.optJSONArray(0)
                    if (first != null) {
                        lat = first.optDouble(0)
                        lon = first.optDouble(1)
                    }
                }
                if (lat.isFinite() && lon.isFinite()) {
                    marks.add(DrapeMark(lat, lon, label.ifBlank { "DATEX" }, 0, 14))
                }
            }
        }
        overlays.marks("navi-datex", marks)
        // DATEX lines are always cleared here.
        overlays.lines("navi-datex-lines", emptyList())
        NaviMapTestHooks.lastDatexDrapeMarkCount = marks.size
        if (marks.isNotEmpty()) {
            Log.i("ComapsDrapeMap", "datex drape marks=${marks.size}")
        }
    }
    // Refreshes weather symbols every 15 s. A change to any key restarts the loop at once; when
    // symbols are off the loop just keeps clearing them.
    LaunchedEffect(weatherMapEpoch, weatherPluginEnabled, weatherMapSymbolsEnabled, weatherAppActive, ready) {
        while (isActive) {
            if (weatherPluginEnabled && weatherMapSymbolsEnabled) {
                refreshWeatherDrape(
                    backend,
                    overlays,
                    dataDir.absolutePath,
                    placeIndexDbPath,
                    weatherPluginEnabled,
                    weatherMapSymbolsEnabled,
                    weatherAppActive,
                )
            } else {
                overlays.marks("navi-weather", emptyList())
            }
            delay(15000)
        }
    }
    // Screen positions of DATEX events, drawn by the Compose canvas on top of the map.
    var datexScreenMarks by remember { mutableStateOf(emptyList<Pair<Offset, Boolean>>()) }
    // Re-projects DATEX events every 250 ms, so the dots follow pans that do not change the state
    // keys. Key changes restart the loop at once.
    LaunchedEffect(datexEpoch, datexHud, ready, state.cameraLat, state.cameraLon, state.cameraZoom) {
        while (isActive) {
            if (ready && datexHud.overlayEnabled && datexHud.activeCount > 0) {
                val events = runCatching { JSONArray(datexHud.activeJson) }.getOrNull() ?: JSONArray()
                val screenMarks = ArrayList<Pair<Offset, Boolean>>(events.length())
                for (i in 0 until events.length()) {
                    val event = events.optJSONObject(i) ?: continue
                    var lat = event.optDouble("lat", Double.NaN)
                    var lon = event.optDouble("lon", Double.NaN)
                    if (!lat.isFinite() || !lon.isFinite()) {
                        val first = event.optJSONArray("geometry")?.optJSONArray(0)
                        if (first != null) {
                            lat = first.optDouble(0)
                            lon = first.optDouble(1)
                        }
                    }
                    if (lat.isFinite() && lon.isFinite()) {
                        // Events that cannot be projected, i.e. the helper returns null, are
                        // skipped.
                        val pos = latLonToScreenApprox(backend, lat, lon) ?: continue
                        // An event is drawn as blocked when its impact is block or its kind
                        // contains block.
                        val blocked = event.optString("impact").equals("block", ignoreCase = true) ||
                            event.optString("kind").contains("block", ignoreCase = true)
                        screenMarks.add(pos to blocked)
                    }
                }
                datexScreenMarks = screenMarks
                NaviMapTestHooks.lastDatexComposeMarkCount = screenMarks.size
            } else {
                datexScreenMarks = emptyList()
                NaviMapTestHooks.lastDatexComposeMarkCount = 0
            }
            delay(250)
        }
    }

    // Long-press feedback: progress ring at the press point.
    var longPressJob by remember { mutableStateOf<Job?>(null) }
    var pressProgress by remember { mutableFloatStateOf(0f) }
    var pressX by remember { mutableFloatStateOf(0f) }
    var pressY by remember { mutableFloatStateOf(0f) }
    var longPressFired by remember { mutableStateOf(false) }

    Box(modifier) {
        // The Box stacks the map view below the canvas, so the canvas gets touches first.
        AndroidView(
            factory = {
                // The map view is remembered, so detach it from a previous host first.
                (view.parent as? ViewGroup)?.removeView(view)
                view.visibility = View.VISIBLE
                view
            },
            modifier = Modifier.fillMaxSize(),
        )
        // pointerInteropFilter delivers raw MotionEvents, which are then forwarded unchanged to
        // the native map view.
        Canvas(
            Modifier.fillMaxSize().pointerInteropFilter { event ->
                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        pressX = event.x
                        pressY = event.y
                        longPressFired = false
                        // A new down cancels any earlier timer, so at most one long-press timer
                        // runs.
                        longPressJob?.cancel()
                        longPressJob = scope.launch {
                            val start = SystemClock.elapsedRealtime()
                            val timeout = ViewConfiguration.getLongPressTimeout().toFloat()
                            var progress = 0f
                            // Progress is elapsed time over the system long-press timeout, updated
                            // once per frame. Example: a 400 ms timeout and 200 ms elapsed gives
                            // 0.5.
                            while (progress < 1f) {
                                withFrameMillis { }
                                progress = (SystemClock.elapsedRealtime() - start) / timeout
                                pressProgress = progress
                            }
                            pressProgress = 0f
                            longPressFired = true
                            val cam = backend.camera() ?: return@launch
                            // Approximate inverse of the camera projection around the screen centre.
                            val degPerPx = 360.0 / (256.0 * 2.0.pow(cam.level))
                            val bearing = Math.toRadians(cam.bearingDeg)
                            val dx = pressX - cam.widthPx / 2.0
                            val dy = pressY - cam.heightPx / 2.0
                            // Turns the pixel offset from the screen centre by the camera bearing
                            // into east and north. At bearing 0 this gives east = dx and north =
                            // -dy, since screen y grows downward.
                            val east = dx * cos(bearing) - dy * sin(bearing)
                            val north = -(dx * sin(bearing) + dy * cos(bearing))
                            val lat = cam.lat + north * degPerPx * cos(Math.toRadians(cam.lat))
                            val lon = cam.lon + east * degPerPx
                            onLongPressRef.get().invoke(lat, lon)
                        }
                    }
                    MotionEvent.ACTION_MOVE -> {
                        // Moving past the system touch slop counts as a drag and cancels the
                        // pending long press.
                        val slop = ViewConfiguration.get(view.context).scaledTouchSlop
                        if (abs(event.x - pressX) > slop || abs(event.y - pressY) > slop) {
                            longPressJob?.cancel()
                            longPressJob = null
                            pressProgress = 0f
                        }
                    }
                    // Releasing or cancelling before the timeout cancels the timer, so no long
                    // press is reported.
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        longPressJob?.cancel()
                        longPressJob = null
                        pressProgress = 0f
                    }
                }
                // The overlay sits above the map view, so gestures are forwarded to it.
                view.dispatchTouchEvent(event)
                // Returning true consumes the event.
                true
            },
        ) {
            // Each DATEX event is drawn as concentric circles: a dark halo, a white ring, a red
            // fill when blocked or orange otherwise, and a white centre.
            for ((pos, blocked) in datexScreenMarks) {
                val color = Color(if (blocked) 0xFFC62828 else 0xFFE65100)
                drawCircle(Color(0xAA000000), 34f, pos)
                drawCircle(Color.White, 28f, pos)
                drawCircle(color, 22f, pos)
                drawCircle(Color.White, 7f, pos)
            }
            if (pressProgress > 0f) {
                val center = Offset(pressX, pressY)
                drawCircle(Color(0x55000000), 50f, center)
                drawCircle(Color(0x88FFFFFF), 42f, center, style = Stroke(width = 6f))
                // The arc starts at the top (-90°) and sweeps clockwise with progress, e.g. 0.5
                // gives 180°. Its 84 px box matches the 42 px ring radius.
                drawArc(
                    color = Color(0xFF1565C0),
                    startAngle = -90f,
                    sweepAngle = pressProgress.coerceIn(0f, 1f) * 360f,
                    useCenter = false,
                    topLeft = Offset(center.x - 42f, center.y - 42f),
                    size = Size(84f, 84f),
                    style = Stroke(width = 8f, cap = StrokeCap.Round),
                )
                drawCircle(Color(0xFF1565C0), 8f, center)
            }
        }
    }
}
