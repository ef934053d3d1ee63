package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableState
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.MapView
import org.maplibre.android.maps.Style
import org.maplibre.android.style.layers.HillshadeLayer
import org.maplibre.android.style.layers.LineLayer
import org.maplibre.android.style.layers.PropertyFactory
import org.maplibre.android.style.layers.SymbolLayer
import org.maplibre.android.style.sources.RasterDemSource

/** The elevation source and its hillshade layer. */
private const val DEM_ID = "terrain-dem"
private const val HILLSHADE_ID = "terrain-hillshade"
private const val CONTOURS_ID = "contour-lines"

/**
 * Finishes a loaded style: hillshade from a downloaded elevation archive that covers the camera
 * (below the labels) and contour lines from it when they are on, the camera pitch, the route and
 * tracks and the DATEX roadworks, with the route kept above the hillshade; then marks the style
 * ready. Does nothing once a newer apply has begun.
 */
fun applyTerrainAndPitch(
    styleApplyGen: AtomicInteger,
    onStyleNote: (String?) -> Unit,
    contoursEnabledRef: AtomicReference<Boolean>,
    context: Context,
    unitSystemRef: AtomicReference<UnitSystem>,
    stateRef: AtomicReference<MapRouteState>,
    mapView: MapView,
    weatherPluginEnabled: Boolean,
    weatherMapSymbolsEnabled: Boolean,
    dataDir: File,
    placeIndexDbPath: String?,
    weatherIconsDir: String?,
    weatherAppActive: Boolean,
    datexHud: DatexHudState,
    styleReady: MutableState<Boolean>,
    currentStyleKind: MutableState<BasemapStyleResolver.StyleKind?>,
    vulkanRef: AtomicReference<Boolean>,
    tiltRef: AtomicReference<Double>,
    map: MapLibreMap,
    style: Style,
    resolved: BasemapStyleResolver.ResolvedStyle,
    applyGen: Int,
) {
    if (styleApplyGen.get() != applyGen) return
    val target = map.cameraPosition.target
    val dem =
        target?.let { cam ->
            PmtilesArchiveGate.finishedJobs(dataDir).firstOrNull {
                PmtilesArchiveGate.isElevation(it) && PmtilesArchiveGate.covers(it, cam.latitude, cam.longitude)
            }
        }
    val demNote =
        if (dem != null) {
            if (style.getSource(DEM_ID) == null) {
                style.addSource(RasterDemSource(DEM_ID, "pmtiles://file://${dem.localPath}"))
            }
            if (style.getLayer(HILLSHADE_ID) == null) {
                val hillshade = HillshadeLayer(HILLSHADE_ID, DEM_ID)
                val firstLabel = style.layers.firstOrNull { it is SymbolLayer }
                if (firstLabel != null) style.addLayerBelow(hillshade, firstLabel.id) else style.addLayer(hillshade)
            }
            NaviMapTestHooks.setLastTerrainAttached(true)
            context.getString(R.string.style_note_offline_hillshade)
        } else if (vulkanRef.get() == true && (tiltRef.get() ?: 0.0) > 0.0) {
            // A pitched map is asked for, but there is no elevation to give it relief.
            context.getString(R.string.style_note_3d_needs_dem)
        } else {
            null
        }
    if (demNote != null) onStyleNote(listOfNotNull(resolved.note, demNote).joinToString(" "))
    // Contour lines follow the same elevation, under the labels; MapterhornContours takes them
    // off before the style is swapped.
    if (contoursEnabledRef.get() != true || dem == null) {
        style.getLayer(CONTOURS_ID)?.let { style.removeLayer(it) }
    } else if (style.getLayer(CONTOURS_ID) == null) {
        val contours = LineLayer(CONTOURS_ID, DEM_ID).withProperties(PropertyFactory.lineColor("#a0522d"))
        val firstLabel = style.layers.firstOrNull { it is SymbolLayer }
        if (firstLabel != null) style.addLayerBelow(contours, firstLabel.id) else style.addLayer(contours)
    }
    applyCameraTilt(vulkanRef, tiltRef, map)
    val state = stateRef.get()
    applyRouteToStyle(style, state)
    applyTracksToStyle(style, state.tracks, context)
    applyDatexToStyle(style, datexHud)
    ensureRouteAboveHillshade(style)
    styleReady.value = true
    NaviMapTestHooks.completeStyleApply(applyGen)
}
