package no.welmevex.app

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource

/** The panel that NaviMapScreen opens from its button row. */
@Composable
fun DriveSettingsPanel() {
    Column(modifier = Modifier.testTag("drive_settings_panel")) {
        Text(text = stringResource(R.string.ui_drive_vehicle_settings), style = MaterialTheme.typography.titleMedium)
    }
}
