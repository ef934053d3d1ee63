package no.welmevex.app

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource

/**
 * The GPS warning: the app has no position because location access was refused or location is
 * off. "Enable" ([onConfirm]) leads to the settings that fix it; "Not now" ([onDismiss]) closes it.
 */
@Composable
fun GpsWarningDialog(onConfirm: () -> Any, onDismiss: () -> Any) {
    AlertDialog(
        onDismissRequest = { onDismiss() },
        title = { Text(stringResource(R.string.status_position_lost)) },
        text = {
            Text(
                text = "Location is off or not allowed for this app, so the map cannot show or follow your position.",
                modifier = Modifier.testTag("gps_warning"),
            )
        },
        confirmButton = {
            TextButton(onClick = { onConfirm() }, modifier = Modifier.testTag("btn_gps_warning_enable")) {
                Text(stringResource(R.string.action_enable))
            }
        },
        dismissButton = {
            TextButton(onClick = { onDismiss() }, modifier = Modifier.testTag("btn_gps_warning_dismiss")) {
                Text(stringResource(R.string.action_not_now))
            }
        },
    )
}
