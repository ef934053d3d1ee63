/*
 * Compose UI for importing a GPX file and showing what was read from it. GpxImportButton opens the
 * system document picker and passes any chosen URI to GpxImport.importUri, while GpxImportHost
 * reads GpxImport.ui and draws a loading line, an error, or a summary card of the loaded document.
 * The two composables share state only through GpxImport: its ui fields decide what is drawn, and
 * the buttons call select, hidePanel, showPanel and remove on it. Navigation is not done here; the
 * selected line is handed to callbacks supplied by the caller.
 */
package no.welmevex.app

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import java.util.Locale

/**
 * Values of 1000 or more become kilometres with one decimal, using Locale.US so the separator is a
 * dot: 1234.0 gives "1.2 km". Smaller values are truncated to whole metres: 999.9 gives "999 m".
 */
private fun km(m: Double): String =
    if (m >= 1000.0) String.format(Locale.US, "%.1f km", m / 1000.0) else "${m.toInt()} m"

/**
 * Card for the imported GPX file. Nothing is shown while the panel is hidden or
 * when there is neither a document, an error nor a running import.
 */
@Composable
fun GpxImportHost(
    modifier: Modifier = Modifier,
    onNavigateAlong: (GpxImport.Line) -> Unit,
    onRouteToStart: (GpxImport.Line) -> Unit,
) {
    val ui = GpxImport.ui
    // A hidden panel draws nothing even when a document is loaded; a visible panel also draws
    // nothing until there is something to show.
    if (!ui.panelVisible || (ui.doc == null && ui.error == null && !ui.loading)) return
    Surface(
        modifier = modifier.padding(10.dp).fillMaxWidth().zIndex(3f).testTag("gpx_card"),
        shape = RoundedCornerShape(12.dp),
        tonalElevation = 8.dp,
    ) {
        // The card scrolls vertically so that long content, such as many unsupported entries,
        // stays reachable.
        Column(
            Modifier.padding(12.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // Loading wins over both error and document; return@Column leaves only the Column
            // content, so the card frame is still drawn.
            if (ui.loading) {
                Text(stringResource(R.string.gpx_loading))
                return@Column
            }
            // An error replaces the whole summary, and the only action offered is closing.
            if (ui.error != null) {
                Text(
                    stringResource(R.string.gpx_import_failed, ui.error ?: ""),
                    modifier = Modifier.testTag("gpx_error"),
                    color = MaterialTheme.colorScheme.error,
                )
                // Closing the error calls remove, like the Remove button below, rather than
                // hidePanel.
                TextButton(
                    onClick = { GpxImport.remove() },
                    modifier = Modifier.testTag("btn_gpx_close"),
                ) { Text(stringResource(R.string.action_close)) }
                return@Column
            }
            // The guard above should make doc non-null here, but the early return keeps the rest
            // of the block free of null checks.
            val doc = ui.doc ?: return@Column
            Text(
                doc.name,
                modifier = Modifier.testTag("gpx_title"),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium,
            )
            // Lines are counted by exact kind string; a line whose kind is neither "track" nor
            // "route" is in neither count, so the two counts can sum to less than doc.lines.size.
            val tracks = doc.lines.count { it.kind == "track" }
            val routes = doc.lines.count { it.kind == "route" }
            Text(
                stringResource(R.string.gpx_summary, tracks, routes, doc.waypoints.size),
                modifier = Modifier.testTag("gpx_summary"),
            )
            // The line picker appears only when there is a choice; a single line is shown through
            // the selected text alone.
            if (doc.lines.size > 1) {
                Row(
                    Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    // Each button passes its list index to select, and the button of the selected
                    // index is disabled, which marks the current choice; a label looks like "Trail
                    // (12.3 km)".
                    doc.lines.forEachIndexed { i, line ->
                        OutlinedButton(
                            onClick = { GpxImport.select(i) },
                            modifier = Modifier.testTag("btn_gpx_line_$i"),
                            enabled = i != ui.selected,
                        ) {
                            Text("${line.name} (${km(line.lengthM)})", maxLines = 1)
                        }
                    }
                }
            }
            // getOrNull turns an index outside the list, such as -1 or any index into an empty
            // list, into null, which shows the no-line text and disables both action buttons.
            val selectedLine = doc.lines.getOrNull(ui.selected)
            if (selectedLine != null) {
                // Ascent is appended only when ascentM is non-null and is truncated to whole
                // metres, so 412.7 shows as 412.
                Text(
                    stringResource(
                        R.string.gpx_selected,
                        selectedLine.name,
                        km(selectedLine.lengthM),
                        selectedLine.originalPoints,
                    ) + (selectedLine.ascentM?.let { " " + stringResource(R.string.gpx_ascent, it.toInt()) } ?: ""),
                    modifier = Modifier.testTag("gpx_selected"),
                    style = MaterialTheme.typography.bodySmall,
                )
            } else {
                Text(stringResource(R.string.gpx_no_line), style = MaterialTheme.typography.bodySmall)
            }
            // All unsupported entries are joined into one line separated by "; ".
            if (doc.unsupported.isNotEmpty()) {
                Text(
                    stringResource(R.string.gpx_unsupported, doc.unsupported.joinToString("; ")),
                    modifier = Modifier.testTag("gpx_unsupported"),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // lastAction is shown as given, without a string resource.
            ui.lastAction?.let {
                Text(
                    it,
                    modifier = Modifier.testTag("gpx_action_status"),
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The null check pairs with enabled, so the callbacks only ever receive a non-null
                // line.
                Button(
                    onClick = { if (selectedLine != null) onNavigateAlong(selectedLine) },
                    modifier = Modifier.testTag("btn_gpx_navigate"),
                    enabled = selectedLine != null,
                ) { Text(stringResource(R.string.gpx_navigate_along)) }
                OutlinedButton(
                    onClick = { if (selectedLine != null) onRouteToStart(selectedLine) },
                    modifier = Modifier.testTag("btn_gpx_route_to_start"),
                    enabled = selectedLine != null,
                ) { Text(stringResource(R.string.gpx_route_to_start)) }
            }
            // Hide only calls hidePanel, and the card can be reopened from GpxImportButton while a
            // document is loaded; Remove calls remove.
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                TextButton(
                    onClick = { GpxImport.hidePanel() },
                    modifier = Modifier.testTag("btn_gpx_hide"),
                ) { Text(stringResource(R.string.gpx_hide)) }
                TextButton(
                    onClick = { GpxImport.remove() },
                    modifier = Modifier.testTag("btn_gpx_remove"),
                ) { Text(stringResource(R.string.gpx_remove)) }
            }
        }
    }
}

@Composable
fun GpxImportButton(modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // The launcher is registered during composition; a null URI, returned when the picker is
    // cancelled, is ignored.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri: Uri? ->
        if (uri != null) GpxImport.importUri(context, uri)
    }
    Column(modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(stringResource(R.string.gpx_title), style = MaterialTheme.typography.titleSmall)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedButton(
                onClick = {
                    launcher.launch(
                        arrayOf(
                            "application/gpx+xml",
                            "application/octet-stream",
                            "text/xml",
                            "application/xml",
                            "*/*",
                        ),
                    )
                },
                modifier = Modifier.testTag("btn_gpx_import"),
            ) { Text(stringResource(R.string.gpx_import)) }
            // The show-card button exists only while a document is loaded, as the way back to a
            // card hidden with hidePanel.
            if (GpxImport.ui.doc != null) {
                OutlinedButton(
                    onClick = { GpxImport.showPanel() },
                    modifier = Modifier.testTag("btn_gpx_show_card"),
                ) { Text(stringResource(R.string.gpx_show_card)) }
            }
        }
    }
}
