package no.welmevex.app

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource

/** One waypoint row of [NaviPlannerRows]; its clear button shows only while the row holds a place. */
@Composable
internal fun NaviPlannerRow(label: String, name: String?, tag: String, clearLabel: String?, onClear: () -> Unit) {
    Row(modifier = Modifier.fillMaxWidth().testTag(tag), verticalAlignment = Alignment.CenterVertically) {
        NaviText(text = "$label: ${name?.ifBlank { null } ?: stringResource(R.string.waypoint_unset)}")
        if (name != null && clearLabel != null) {
            TextButton(onClick = onClear) { Text(clearLabel) }
        }
    }
}
