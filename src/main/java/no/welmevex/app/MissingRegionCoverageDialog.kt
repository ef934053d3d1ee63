package no.welmevex.app

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource

/**
 * "Map data needed": a plan failed because no region's map data covers the route; the text
 * ([missingRegionCoverageContent] through MissingRegionCoverageContentLambda) names the region, which Tools
 * downloads. "Tools" ([onOpenTools]) opens that panel, "Not now" ([onDismiss]) closes the dialog.
 */
@Composable
fun MissingRegionCoverageDialog(coverage: MissingRegionCoverage, onOpenTools: () -> Unit, onDismiss: () -> Unit) {
    val context = LocalContext.current
    val content = remember(coverage) { MissingRegionCoverageContentLambda.create(coverage, context) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = MainActivityLabels.mapDataNeededTitle,
        text = { content(currentComposer, 0) },
        confirmButton = {
            TextButton(onClick = onOpenTools, modifier = Modifier.testTag("btn_map_data_tools")) {
                NaviText(text = stringResource(R.string.action_tools))
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, modifier = Modifier.testTag("btn_map_data_not_now")) {
                Text(stringResource(R.string.action_not_now))
            }
        },
    )
}
