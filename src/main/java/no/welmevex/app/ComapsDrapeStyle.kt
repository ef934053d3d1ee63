/*
 * Supplies two helpers for the map screen: a rewrite of a style document's bytes, and a composable
 * shown where the map would be. The rewrite decodes the bytes to text, replaces the value of the
 * top-level "metadata" entry, and encodes the result again. The placeholder picks its title and
 * body from a `note` code and can fall back to free `detail` text.
 */
package no.welmevex.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

/**
 * Replaces the top-level `metadata` entry of a style with `{ "windowFullscreen": "export" }`.
 *
 * Input whose root is not a JSON object is returned unchanged.
 */
internal fun normalizeComapsStyle(bytes: ByteArray): ByteArray {
    // decodeToString reads the bytes as UTF-8 and replaces malformed sequences instead of
    // throwing.
    val parsed = bytes.decodeToString().parseComapsStyle()
    val root = parsed.asStyleObjectOrNull() ?: return bytes
    // Entry order is kept and every entry keyed "metadata" is replaced. A style without that key
    // gets none added, but it is still serialized again, so its output bytes may differ from the
    // input.
    return root.copy(
        entries = root.entries.map { entry ->
            if (entry.key != "metadata") entry
            else JMapField(entry.key, JStyle.Obj(listOf(JMapField("windowFullscreen", JStyle.Str("export")))))
        },
    ).serializeJson().encodeToByteArray()
}

@Composable
internal fun DrapePlaceholder(
    modifier: Modifier,
    note: String?,
    detail: String?,
    onOpenMapDownloads: () -> Unit,
) {
    Box(
        modifier = modifier.testTag("drape_placeholder"),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier.padding(24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Any note outside these three codes gets the no-maps title, including null, "nomaps"
            // and "native".
            val title = when (note) {
                "failed" -> stringResource(R.string.drape_map_failed)
                "starting" -> stringResource(R.string.drape_map_starting)
                "nodrape" -> stringResource(R.string.drape_maps_present_no_engine)
                else -> stringResource(R.string.drape_no_maps_title)
            }
            Text(title, style = MaterialTheme.typography.titleMedium)
            // Only these codes offer the download button, while "failed", "starting" and unknown
            // codes do not.
            if (note == "nomaps" || note == "native" || note == null) {
                Text(
                    stringResource(R.string.drape_no_maps_body),
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.padding(top = 8.dp),
                )
                Button(
                    onClick = onOpenMapDownloads,
                    modifier = Modifier.padding(top = 12.dp),
                ) { Text(stringResource(R.string.drape_open_map_downloads)) }
            } else if (note == "nodrape") {
                Text(
                    stringResource(R.string.drape_maps_present_no_engine_body),
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.padding(top = 8.dp),
                )
            } else if (!detail.isNullOrBlank()) {
                // This branch is reached only for codes outside the no-maps set and "nodrape". For
                // example, note "failed" with detail "timeout" shows the failure title above
                // "timeout".
                Text(
                    detail,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.padding(top = 8.dp),
                )
            }
        }
    }
}
