/*
 * Lists saved routes from the native store under dataDir and saves the currently planned route
 * there. The planned route is the one in mapState: a non-blank polyline marks it as present and
 * enables the delete, export and save buttons. Saving passes the ends and profile as separate
 * arguments, the vias as a JSON array string, and the name, stats and polyline as a summary JSON
 * string. Each listed row reads that summary back for its label. The two deletions go through
 * state flags that show an AlertDialog outside the Column, and the list is reread after each save
 * or delete.
 */
package no.welmevex.app

import android.util.Log
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.horizontalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import java.io.File
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject
import uniffi.navi.FfiSavedRoute
import uniffi.navi.TravelProfile
import uniffi.navi.deleteSavedRoute
import uniffi.navi.listSavedRoutes
import uniffi.navi.saveNamedRoute

/**
 * The saved routes panel: the planned route is saved under a name (its ends, vias, profile, and
 * in its summary the name, distance, time and line, which the GPX export reads back), deleted or
 * exported as GPX; each saved route is loaded back into the planner, exported as GPX or deleted.
 * Both deletions ask first. The list is read when the panel opens and on Refresh. The GPX import
 * button sits at the bottom. Loading, exporting and deleting the planned route act on the screen's
 * state, so the screen hands them in.
 */
@Composable
fun SavedRoutesPanel(
    dataDir: File,
    savedRoutes: MutableState<List<FfiSavedRoute>>,
    mapState: MutableState<MapRouteState>,
    profile: MutableState<TravelProfile>,
    routePlanStats: MutableState<RoutePlanStats?>,
    status: MutableState<String>,
    onLoad: (FfiSavedRoute) -> Unit,
    onExport: (FfiSavedRoute?) -> Unit,
    onDeletePlanned: () -> Unit,
    onClose: () -> Unit,
) {
    // Text of the name field. It is cleared only after a successful save, so a failed save keeps
    // the typed name.
    val name = remember { mutableStateOf("") }
    // True while the confirmation dialog for the planned route is shown. The removal itself is
    // left to onDeletePlanned.
    val confirmDeletePlanned = remember { mutableStateOf(false) }
    // The saved route awaiting confirmation. A non-null value shows its dialog, and confirm and
    // dismiss both set it back to null.
    val confirmDelete = remember { mutableStateOf<FfiSavedRoute?>(null) }
    // On failure this logs, writes a status and keeps the old list. The trailing Unit gives the
    // lambda the type () -> Unit, so it can be passed straight as onClick below.
    val refresh = {
        runCatching { savedRoutes.value = listSavedRoutes(dataDir.absolutePath) }
            .onFailure {
                Log.w(TAG_SAVED_ROUTES, "list failed: ${it.message}")
                status.value = userFacingStatus("List failed: ${it.message}")
            }
        Unit
    }
    // Runs once when the panel enters composition, not on every recomposition.
    LaunchedEffect(Unit) { refresh() }
    // The save click uses this snapshot. Reading mapState.value here subscribes the composable, so
    // a change recomposes it and keeps the snapshot current.
    val map = mapState.value
    // A blank polyline means no route is planned, which disables delete, export and Save for the
    // planned route.
    val planned = map.polyline.isNotBlank()
    Column(modifier = Modifier.testTag("saved_routes_panel"), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(text = stringResource(R.string.saved_routes_title), style = MaterialTheme.typography.titleMedium)
        Row(modifier = Modifier.horizontalScroll(rememberScrollState())) {
            TextButton(onClick = refresh, modifier = Modifier.testTag("btn_saved_routes_refresh"), content = MainActivityLabels.savedRoutesRefreshLabel)
            TextButton(
                onClick = { confirmDeletePlanned.value = true },
                enabled = planned,
                modifier = Modifier.testTag("btn_delete_planned_route"),
                content = MainActivityLabels.deletePlannedRouteLabel,
            )
            // Null stands for the planned route as opposed to a saved one, and onExport receives
            // it that way.
            TextButton(
                onClick = { onExport(null) },
                enabled = planned,
                modifier = Modifier.testTag("btn_export_planned_gpx"),
                content = MainActivityLabels.exportPlannedGpxLabel,
            )
        }
        if (savedRoutes.value.isEmpty()) {
            Text(text = stringResource(R.string.saved_routes_empty), modifier = Modifier.testTag("saved_routes_empty"))
        }
        savedRoutes.value.forEachIndexed { i, route ->
            val summary = runCatching { JSONObject(route.summaryJson) }.getOrDefault(JSONObject())
            // optString gives an empty string for a missing name, which ifBlank replaces. For
            // example, startName A, endName B and distance_km 12.34 show as "A - B (12.3 km)". The
            // default locale may turn the decimal point into a comma.
            val label = summary.optString("name").ifBlank { "${route.startName} - ${route.endName}" }
            Text(
                text = String.format(Locale.getDefault(), "%s (%.1f km)", label, summary.optDouble("distance_km", 0.0)),
                modifier = Modifier.testTag("saved_route_$i"),
            )
            Row(modifier = Modifier.horizontalScroll(rememberScrollState())) {
                TextButton(onClick = { onLoad(route) }, modifier = Modifier.testTag("btn_load_route_$i"), content = MainActivityLabels.savedRouteLoadLabel)
                TextButton(onClick = { onExport(route) }, modifier = Modifier.testTag("btn_export_route_$i"), content = MainActivityLabels.savedRouteExportLabel)
                TextButton(onClick = { confirmDelete.value = route }, modifier = Modifier.testTag("btn_delete_route_$i"), content = MainActivityLabels.savedRouteDeleteLabel)
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
            OutlinedTextField(
                value = name.value,
                onValueChange = { name.value = it },
                label = { Text(stringResource(R.string.label_name)) },
                singleLine = true,
                modifier = Modifier.weight(1f).testTag("saved_route_name"),
            )
            // The vias become a JSON array of name, lat and lon objects. Missing stats are saved
            // as 0.0 km and 0.0 minutes. The name is trimmed, and because isNotBlank gates the
            // button, the stored name is never empty.
            TextButton(
                onClick = {
                    val vias = JSONArray()
                    map.viaPoints.forEach { vias.put(JSONObject().put("name", it.name).put("lat", it.lat).put("lon", it.lon)) }
                    val stats = routePlanStats.value
                    val summaryJson =
                        JSONObject()
                            .put("name", name.value.trim())
                            .put("distance_km", stats?.distanceKm ?: 0.0)
                            .put("eta_minutes", stats?.etaMinutes ?: 0.0)
                            .put("polyline", map.polyline)
                    runCatching {
                        // The profile is stored by its enum name. The ends and the polyline come
                        // from the map snapshot of the composition that created this click
                        // handler.
                        saveNamedRoute(
                            dataDir.absolutePath, map.startLat, map.startLon, map.startName, map.endLat, map.endLon,
                            map.endName, vias.toString(), profile.value.name, summaryJson.toString(),
                        )
                    }.onSuccess {
                        // Clearing the field also disables Save until a new name is typed.
                        name.value = ""
                        // Rereads the list so the new entry appears.
                        refresh()
                    }.onFailure { status.value = userFacingStatus("Save failed: ${it.message}") }
                },
                enabled = planned && name.value.isNotBlank(),
                modifier = Modifier.testTag("btn_save_route"),
                content = MainActivityLabels.saveRouteLabel,
            )
            TextButton(onClick = onClose, modifier = Modifier.testTag("btn_saved_routes_close"), content = MainActivityLabels.savedRoutesCloseLabel)
        }
    }
    // Both dialogs use the test tag btn_confirm_delete_route on their confirm button, and they are
    // told apart only by which one is open.
    if (confirmDeletePlanned.value) {
        AlertDialog(
            onDismissRequest = { confirmDeletePlanned.value = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        confirmDeletePlanned.value = false
                        onDeletePlanned()
                    },
                    modifier = Modifier.testTag("btn_confirm_delete_route"),
                    content = MainActivityLabels.deletePlannedRouteConfirmLabel,
                )
            },
            dismissButton = {
                TextButton(onClick = { confirmDeletePlanned.value = false }, content = MainActivityLabels.deletePlannedRouteCancelLabel)
            },
            title = MainActivityLabels.deletePlannedRouteTitle,
            text = MainActivityLabels.deletePlannedRouteBody,
        )
    }
    // The flag is cleared before the delete, so the dialog closes even if the delete throws, and
    // the list is reread either way.
    confirmDelete.value?.let { route ->
        AlertDialog(
            onDismissRequest = { confirmDelete.value = null },
            confirmButton = {
                TextButton(
                    onClick = {
                        confirmDelete.value = null
                        runCatching { deleteSavedRoute(dataDir.absolutePath, route.id) }
                            .onFailure {
                                // The error is logged and also surfaced, while the old list stays
                                // unless the following refresh succeeds.
                                Log.w(TAG_SAVED_ROUTES, "delete failed: ${it.message}")
                                status.value = userFacingStatus("Delete failed: ${it.message}")
                            }
                        refresh()
                    },
                    modifier = Modifier.testTag("btn_confirm_delete_route"),
                    content = MainActivityLabels.deleteSavedRouteConfirmLabel,
                )
            },
            dismissButton = {
                TextButton(onClick = { confirmDelete.value = null }, content = MainActivityLabels.deleteSavedRouteCancelLabel)
            },
            title = MainActivityLabels.deleteSavedRouteTitle,
            text = MainActivityLabels.deleteSavedRouteBody,
        )
    }
}

/**
 * A file-private log tag used by the list and delete failure logs.
 */
private const val TAG_SAVED_ROUTES = "NaviSavedRoutes"
