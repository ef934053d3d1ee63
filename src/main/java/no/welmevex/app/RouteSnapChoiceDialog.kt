/*
 * Shows one AlertDialog, or none, for the current snap-choice state, so what appears on screen
 * depends only on the state passed in. The state flows in and user actions flow out as
 * onRequestSnap, onConfirm or onDismiss, and the parent is left to change the state in response.
 * titleFor picks a start or end title for the not-on-road, lookup and no-road dialogs. The preview
 * dialog uses a fixed title instead. Its coordinates are formatted with Locale.US to five
 * decimals, so 59.9127301 shows as 59.91273 on any device locale.
 */
package no.welmevex.app

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

/**
 * Renders the route start / end snap-choice flow as a single
 * [AlertDialog] depending on [SnapChoiceFlow.State]. The parent only
 * needs to hold the state and forward user intents.
 *
 * - [SnapChoiceFlow.State.Idle] — no dialog.
 * - [SnapChoiceFlow.State.NotOnRoad] — offers routing to the nearest road
 *   via [onRequestSnap]; dismissing calls [onDismiss].
 * - [SnapChoiceFlow.State.RequestingSnap] — shown while the nearest-road
 *   lookup runs; it can be cancelled.
 * - [SnapChoiceFlow.State.Preview] — distance and coordinates of the
 *   nearest road; [onConfirm] accepts it.
 * - [SnapChoiceFlow.State.NoRoadNearby] — no road was found.
 */
@Composable
fun RouteSnapChoiceDialog(
    state: SnapChoiceFlow.State,
    onRequestSnap: () -> Unit,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Every dialog sends a tap outside it to onDismiss, just as Cancel does, so the parent cannot
    // tell the two apart.
    when (state) {
        // Nothing is drawn here, so closing any dialog only needs the parent to set the state back
        // to Idle.
        SnapChoiceFlow.State.Idle -> Unit

        is SnapChoiceFlow.State.NotOnRoad -> AlertDialog(
            onDismissRequest = onDismiss,
            title = { Text(stringResource(titleFor(state.role))) },
            text = { Text(stringResource(R.string.dialog_not_on_road_body)) },
            confirmButton = {
                TextButton(
                    onClick = onRequestSnap,
                    modifier = Modifier.testTag("btn_route_to_nearest_road"),
                ) { Text(stringResource(R.string.action_route_to_nearest_road)) }
            },
            dismissButton = {
                TextButton(
                    onClick = onDismiss,
                    modifier = Modifier.testTag("btn_not_on_road_dismiss"),
                ) { Text(stringResource(R.string.action_cancel)) }
            },
        )

        is SnapChoiceFlow.State.RequestingSnap -> AlertDialog(
            onDismissRequest = onDismiss,
            title = { Text(stringResource(titleFor(state.role))) },
            text = {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // This has no progress value, so it spins until the state moves on; the 20dp
                    // size with a 2dp stroke keeps it level with the text in the row.
                    CircularProgressIndicator(
                        modifier = Modifier.size(20.dp),
                        strokeWidth = 2.dp,
                    )
                    // The 12dp start padding is the only gap between the spinner and the text.
                    Text(
                        text = stringResource(R.string.dialog_nearest_road_finding),
                        modifier = Modifier.padding(start = 12.dp),
                    )
                }
            },
            confirmButton = {},
            dismissButton = {
                TextButton(onClick = onDismiss) {
                    // The confirm slot is empty, so nothing can be accepted while the lookup runs;
                    // Cancel calls onDismiss like the other dialogs.
                    Text(stringResource(R.string.action_cancel))
                }
            },
        )

        is SnapChoiceFlow.State.Preview -> AlertDialog(
            onDismissRequest = onDismiss,
            title = { Text(stringResource(R.string.dialog_nearest_road_title)) },
            text = {
                Text(
                    stringResource(
                        R.string.dialog_nearest_road_body,
                        SnapChoiceFlow.formatDistance(state.offer.distanceM),
                        "%.5f, %.5f".format(
                            java.util.Locale.US,
                            state.offer.snapLat,
                            state.offer.snapLon,
                        ),
                    ),
                    modifier = Modifier.testTag("nearest_road_preview"),
                )
            },
            confirmButton = {
                TextButton(
                    onClick = onConfirm,
                    modifier = Modifier.testTag("btn_confirm_nearest_road"),
                ) { Text(stringResource(R.string.action_route_to_this_point)) }
            },
            dismissButton = {
                TextButton(
                    onClick = onDismiss,
                    modifier = Modifier.testTag("btn_cancel_nearest_road"),
                ) { Text(stringResource(R.string.action_cancel)) }
            },
        )

        is SnapChoiceFlow.State.NoRoadNearby -> AlertDialog(
            onDismissRequest = onDismiss,
            title = { Text(stringResource(titleFor(state.role))) },
            text = { Text(stringResource(R.string.dialog_nearest_road_none)) },
            confirmButton = {
                TextButton(onClick = onDismiss) { Text(stringResource(R.string.action_cancel)) }
            },
        )
    }
}

/**
 * Returns a string resource id for the dialog title. The when has no else branch, so it must cover
 * every role, and a new NotOnRoadRole value would stop this compiling until it gets a title.
 */
private fun titleFor(role: NotOnRoadRole): Int = when (role) {
    NotOnRoadRole.START -> R.string.dialog_not_on_road_title_start
    NotOnRoadRole.END -> R.string.dialog_not_on_road_title_end
}
