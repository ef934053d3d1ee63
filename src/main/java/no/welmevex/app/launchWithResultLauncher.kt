package no.welmevex.app

import android.content.Context
import android.util.Log
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import java.time.Instant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import uniffi.navi.exportSavedRouteGpx
import uniffi.navi.listSavedRoutes
import uniffi.navi.routeToGpx

/**
 * The screen's GPX export (RouteGpxExportLambda): makes the GPX text off the main thread, keeps it
 * in [textState] and opens the document picker (CreateDocument) on [launcher] with the name in
 * [fileNameState]; the launcher's callback writes the text to the file the user picks. With a
 * saved route's id in [routeIdState] that route is exported through the native export, with the
 * line kept in its summary as the track; without one the planned route on the map
 * ([mapStateState]: its start, vias and end as the GPX route, its polyline as the track) is.
 * The states come typed as the lambda class holds them.
 */
@Suppress("UNCHECKED_CAST")
fun launchWithResultLauncher(
    context: Context,
    launcher: ManagedActivityResultLauncher<*, *>,
    routeIdState: MutableState<*>,
    fileNameState: MutableState<*>,
    textState: MutableState<*>,
    scope: CoroutineScope,
    mapStateState: MutableState<*>,
) {
    val routeId = routeIdState.value as String?
    val map = mapStateState.value as MapRouteState
    val text = textState as MutableState<String?>
    val fileName = (fileNameState.value as String?) ?: "route.gpx"
    val dataDir = NaviAppData.resolve(context).absolutePath
    scope.launch {
        val gpx =
            runCatching {
                withContext(Dispatchers.IO) {
                    if (routeId != null) {
                        val saved = listSavedRoutes(dataDir).first { it.id == routeId }
                        val polyline = runCatching { JSONObject(saved.summaryJson).optString("polyline") }.getOrDefault("")
                        exportSavedRouteGpx(dataDir, routeId, polyline)
                    } else {
                        val points = JSONArray().put(JSONArray().put(map.startLat).put(map.startLon))
                        map.viaPoints.forEach { points.put(JSONArray().put(it.lat).put(it.lon)) }
                        points.put(JSONArray().put(map.endLat).put(map.endLon))
                        val name = listOf(map.startName, map.endName).filter { it.isNotBlank() }.joinToString(" - ").ifBlank { "Route" }
                        routeToGpx(name, Instant.now().toString(), points.toString(), map.polyline)
                    }
                }
            }.onFailure { Log.w("NaviGpxExport", "export failed: ${it.message}") }.getOrNull()
        if (gpx != null) {
            text.value = gpx
            (launcher as ManagedActivityResultLauncher<String, *>).launch(fileName)
        }
    }
}
