package no.welmevex.app

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

/**
 * Asks before the planned route is deleted from the map: Delete ([onDelete]) or Cancel
 * ([onDismiss]). The labels are the screen's own (MainActivityLabels).
 */
@Composable
fun DeleteRouteDialog(onDelete: () -> Unit, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = MainActivityLabels.deletePlannedRouteTitle,
        text = MainActivityLabels.deletePlannedRouteBody,
        confirmButton = {
            TextButton(
                onClick = onDelete,
                modifier = Modifier.testTag("btn_delete_route_confirm"),
                content = MainActivityLabels.deletePlannedRouteConfirmLabel,
            )
        },
        dismissButton = {
            TextButton(
                onClick = onDismiss,
                modifier = Modifier.testTag("btn_delete_route_cancel"),
                content = MainActivityLabels.deletePlannedRouteCancelLabel,
            )
        },
    )
}
