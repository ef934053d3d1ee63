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
fun ToolsPanel() {
    Column(modifier = Modifier.testTag("tools_panel")) {
        Text(text = stringResource(R.string.action_tools), style = MaterialTheme.typography.titleMedium)
        ToolsPluginsSection()
    }
}
