/*
 * Shows the long-press sheet by first building every handler from the mark and the screen's
 * states, then drawing either the button row or the naming row. The caller owns each MutableState
 * passed in; the sheet keeps only placeName and namingPlace, which start over whenever a different
 * mark arrives. The handlers come from create factories on every composition and are called from
 * click and edit callbacks, so their effects reach the rest of the screen only through those
 * shared states. Within this function, namingPlace alone picks which row is drawn.
 */
package no.welmevex.app

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import java.io.File
import uniffi.navi.FfiSavedPlace
import uniffi.navi.PlaceHit

/**
 * The sheet a long-press on the map opens over its bottom edge, for the place [mark] that the
 * press resolved: it names the place and offers to set it as the route's start or destination,
 * to hold the GPS position there, or to save it under a name (a name field with Save and Cancel
 * takes the buttons' place). Each button runs the screen's handler through its lambda class;
 * Cancel drops the mark, which closes the sheet.
 */
@Composable
fun MapLongPressSheet(
    mark: MapMarkPending,
    dataDir: File,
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
    savedPlaces: MutableState<List<FfiSavedPlace>>,
    showSavedPlaces: MutableState<Boolean>,
    modifier: Modifier = Modifier,
) {
    // A new mark starts with the buttons, not with the name field of the mark before it.
    val placeName = remember(mark) { mutableStateOf(mark.name) }
    // False selects the button row and true selects the name field; only the lambdas handed this
    // state can change it.
    val namingPlace = remember(mark) { mutableStateOf(false) }
    // Start and destination take the same eleven arguments in the same order, so a change to one
    // list usually belongs in the other. Nothing here remembers them; they are rebuilt on each
    // recomposition.
    val setFrom =
        SetMarkAsStartLambda.create(
            mark, searchTarget, fromPoint, fromFollowsGps, toPoint, viaPoints, status, mapState, hits, query, mapMarkPending,
        )
    val setTo =
        SetMarkAsDestinationLambda.create(
            mark, searchTarget, fromPoint, fromFollowsGps, toPoint, viaPoints, status, mapState, hits, query, mapMarkPending,
        )
    // The fake GPS handler receives only the mark, the pending-mark state and the status line.
    val setFakeGps = SetMarkAsFakeGpsLambda.create(mark, mapMarkPending, status)
    // Receives the mark and the two local states, but none of the caller's MutableStates.
    val nameThisPlace = OpenPlaceNameFieldLambda.create(mark, placeName, namingPlace)
    // This is the only handler given dataDir, savedPlaces and showSavedPlaces.
    val savePlace =
        SaveMarkedPlaceLambda.create(
            mark, dataDir, placeName, namingPlace, mapMarkPending, savedPlaces, status, mapState, showSavedPlaces,
        )
    val cancel = CancelLongPressSheetLambda.create(mapMarkPending)
    // Holds only placeName, so typed text goes nowhere else until Save runs.
    val editPlaceName = PlaceNameOrCountryEditLambda.create(placeName)
    // Holds only namingPlace, so it cannot change the name typed so far.
    val cancelNaming = CancelPlaceNamingOrRegionDeletionLambda.create(namingPlace)
    // The caller's modifier comes first, so its size and placement apply outside this sheet's
    // padding and tag.
    Surface(
        modifier = modifier.fillMaxWidth().padding(8.dp).testTag("map_long_press_sheet"),
        shape = MaterialTheme.shapes.medium,
        tonalElevation = 3.dp,
        shadowElevation = 3.dp,
    ) {
        Column(modifier = Modifier.padding(8.dp)) {
            // The title reads mark.name, not placeName, so it stays fixed while the user edits the
            // name.
            Text(text = mark.name, style = MaterialTheme.typography.titleMedium, modifier = Modifier.testTag("long_press_label"))
            if (namingPlace.value) {
                // The field shows placeName and changes it only through editPlaceName.
                OutlinedTextField(
                    value = placeName.value,
                    onValueChange = { editPlaceName(it) },
                    label = MapLongPressLabels.placeNameFieldLabel,
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth().testTag("long_press_place_name"),
                )
                Row {
                    // Saving happens here, not on the first row's save button.
                    TextButton(
                        onClick = { savePlace() },
                        modifier = Modifier.testTag("btn_long_press_save_place"),
                        content = MapLongPressLabels.placeNameSaveLabel,
                    )
                    TextButton(
                        onClick = { cancelNaming() },
                        modifier = Modifier.testTag("btn_long_press_name_cancel"),
                        content = MapLongPressLabels.placeNameCancelLabel,
                    )
                }
            } else {
                // Horizontal scrolling lets the five buttons run wider than the sheet instead of
                // being squeezed.
                Row(modifier = Modifier.horizontalScroll(rememberScrollState())) {
                    // Each button's content is a shared label lambda from MapLongPressLabels, so
                    // the same instance is passed on every recomposition.
                    TextButton(
                        onClick = { setFrom() },
                        modifier = Modifier.testTag("btn_long_press_from"),
                        content = MapLongPressLabels.setAsFromLabel,
                    )
                    TextButton(
                        onClick = { setTo() },
                        modifier = Modifier.testTag("btn_long_press_to"),
                        content = MapLongPressLabels.setAsToLabel,
                    )
                    TextButton(
                        onClick = { setFakeGps() },
                        modifier = Modifier.testTag("btn_long_press_fake_gps"),
                        content = MapLongPressLabels.setAsFakeGpsLabel,
                    )
                    // This only opens the name field; the place is stored when the naming row's
                    // Save is pressed.
                    TextButton(
                        onClick = { nameThisPlace() },
                        modifier = Modifier.testTag("btn_long_press_save"),
                        content = MapLongPressLabels.saveThisPlaceLabel,
                    )
                    TextButton(
                        onClick = { cancel() },
                        modifier = Modifier.testTag("btn_long_press_cancel"),
                        content = MapLongPressLabels.longPressCancelLabel,
                    )
                }
            }
        }
    }
}
