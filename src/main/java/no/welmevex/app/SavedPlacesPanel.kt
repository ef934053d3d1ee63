/*
 * Renders the saved places held in savedPlaces and keeps them in step with the native store under
 * dataDir. The refresh lambda reads listSavedPlaces into the shared state. Delete writes to the
 * store and then rereads the list. Rename works as a two-press toggle whose progress lives in the
 * local renaming and newName states, which also go into the rename callback. Each row builds a
 * mark from its place and hands it, with the screen's route states, to the start, via and
 * destination callbacks.
 */
package no.welmevex.app

import android.util.Log
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import java.io.File
import uniffi.navi.FfiSavedPlace
import uniffi.navi.PlaceHit
import uniffi.navi.deleteSavedPlace
import uniffi.navi.listSavedPlaces

/**
 * The saved places panel that NaviMapScreen opens from its button row: the places saved in the
 * data dir (from the long-press sheet), read when the panel opens and again on Refresh. Each
 * place can go into the route as From, Via or To (through the same handlers as the long-press
 * sheet, with the place in a mark's form), be renamed (Rename shows a name field, and Rename
 * again applies it) or be deleted. Close hides the panel.
 */
@Composable
fun SavedPlacesPanel(
    dataDir: File,
    savedPlaces: MutableState<List<FfiSavedPlace>>,
    showSavedPlaces: MutableState<Boolean>,
    mapMarkPending: MutableState<MapMarkPending?>,
    searchTarget: MutableState<SearchTarget>,
    fromPoint: MutableState<Waypoint?>,
    fromFollowsGps: MutableState<Boolean>,
    toPoint: MutableState<Waypoint?>,
    viaPoints: MutableState<List<Waypoint>>,
    status: MutableState<String>,
    mapState: MutableState<MapRouteState>,
    hits: MutableState<List<PlaceHit>>,
    query: MutableState<String>,
) {
    // The place currently in rename mode, matched by id, where null means no name field is shown.
    // It holds one place, so pressing Rename on a second row moves the field there and drops the
    // first edit.
    val renaming = remember { mutableStateOf<FfiSavedPlace?>(null) }
    // Text of the rename field. It is seeded with the place's current name when rename mode starts
    // and is handed to the rename callback.
    val newName = remember { mutableStateOf("") }
    // Failures are caught here. On an error the list keeps its previous value and only the status
    // line changes, so an unreadable data dir leaves the earlier entries on screen.
    val refresh = {
        runCatching { listSavedPlaces(dataDir.absolutePath) }
            .onSuccess { savedPlaces.value = it }
            .onFailure { e ->
                Log.w("SavedPlaces", "list failed", e)
                status.value = "Saved places unavailable: ${e.message}"
            }
    }
    // Keyed on Unit, so the list is read once when the panel enters composition and not again on
    // recomposition.
    LaunchedEffect(Unit) { refresh() }
    // These callbacks are rebuilt on each recomposition but capture the same remembered and
    // passed-in state holders, so any instance acts on the values current when it is invoked.
    val rename = RenameSavedPlaceLambda.create(dataDir, renaming, newName, savedPlaces, status)
    val editNewName = NewPlaceNameOrRegionEditLambda.create(newName)
    val close = CloseSavedPlacesPanelLambda.create(showSavedPlaces)
    Column(modifier = Modifier.testTag("saved_places_panel")) {
        Text(text = stringResource(R.string.saved_places_title), style = MaterialTheme.typography.titleMedium)
        Row {
            TextButton(
                onClick = { refresh() },
                modifier = Modifier.testTag("saved_places_refresh"),
                content = MainActivityLabels.savedPlacesRefreshLabel,
            )
            TextButton(
                onClick = { close() },
                modifier = Modifier.testTag("saved_places_close"),
                content = MainActivityLabels.savedPlacesCloseLabel,
            )
        }
        // The empty text also shows after a failed first read if savedPlaces was already empty,
        // because refresh leaves the list unchanged on failure.
        if (savedPlaces.value.isEmpty()) {
            Text(text = stringResource(R.string.ui_no_saved_places), modifier = Modifier.testTag("saved_places_empty"))
        }
        // Test tags use the list index rather than the place id, so after a delete every later
        // row's tags shift down by one.
        savedPlaces.value.forEachIndexed { i, place ->
            // The saved place in the form the route handlers take.
            val mark = MapMarkPending(place.lat, place.lon, place.name, place.kind)
            val useAsFrom =
                SetMarkAsStartLambda.create(
                    mark, searchTarget, fromPoint, fromFollowsGps, toPoint, viaPoints, status, mapState, hits, query, mapMarkPending,
                )
            val useAsVia =
                SetMarkAsViaLambda.create(
                    mark, searchTarget, fromPoint, fromFollowsGps, toPoint, viaPoints, status, mapState, hits, query, mapMarkPending,
                )
            val useAsTo =
                SetMarkAsDestinationLambda.create(
                    mark, searchTarget, fromPoint, fromFollowsGps, toPoint, viaPoints, status, mapState, hits, query, mapMarkPending,
                )
            Column(modifier = Modifier.padding(vertical = 4.dp).testTag("saved_place_$i")) {
                Text(text = place.name, modifier = Modifier.testTag("saved_place_name_$i"))
                // The comparison is by id rather than by object, so a refreshed list that holds
                // new objects for the same place still shows the field.
                if (renaming.value?.id == place.id) {
                    OutlinedTextField(
                        value = newName.value,
                        onValueChange = { editNewName(it) },
                        label = { Text(stringResource(R.string.label_name)) },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth().testTag("saved_place_rename_field"),
                    )
                }
                Row(modifier = Modifier.horizontalScroll(rememberScrollState())) {
                    TextButton(
                        onClick = { useAsFrom() },
                        modifier = Modifier.testTag("saved_place_from_$i"),
                        content = MainActivityLabels.savedPlaceFromLabel,
                    )
                    TextButton(
                        onClick = { useAsVia() },
                        modifier = Modifier.testTag("saved_place_via_$i"),
                        content = MainActivityLabels.savedPlaceViaLabel,
                    )
                    TextButton(
                        onClick = { useAsTo() },
                        modifier = Modifier.testTag("saved_place_to_$i"),
                        content = MainActivityLabels.savedPlaceToLabel,
                    )
                    // The first press enters rename mode for this place and seeds the field. A
                    // second press on the same row calls rename with whatever the field then
                    // holds.
                    TextButton(
                        onClick = {
                            if (renaming.value?.id == place.id) {
                                rename()
                            } else {
                                renaming.value = place
                                newName.value = place.name
                            }
                        },
                        modifier = Modifier.testTag("saved_place_rename_$i"),
                        content = MainActivityLabels.savedPlaceRenameLabel,
                    )
                    // Refresh runs whether or not the delete failed. The delete error is written
                    // to status first and is overwritten only if the reread also fails.
                    TextButton(
                        onClick = {
                            runCatching { deleteSavedPlace(dataDir.absolutePath, place.id) }
                                .onFailure { e -> status.value = "Delete failed: ${e.message}" }
                            refresh()
                        },
                        modifier = Modifier.testTag("saved_place_delete_$i"),
                        content = MainActivityLabels.savedPlaceDeleteLabel,
                    )
                }
            }
        }
    }
}
