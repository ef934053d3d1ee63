/*
 * Shows a full-screen map storage dialog built from three shared state holders: MwmStorage.state
 * for the installed set and side-file sizes, MwmMapDownloader.state for download progress, and
 * MwmMigration.ui for an unfinished old-style migration. The screen only reads that state. Every
 * user action goes back out as a call on MwmStorage or MwmMigration. Storage is refreshed with the
 * update check when the screen opens, and again each time the downloader stops running.
 * Destructive actions only stage a target in local state, and one of three confirmation dialogs
 * below the main Dialog then makes the actual delete call.
 */
package no.welmevex.app

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

/** Map storage screen: the installed set, per-region delete, old-release cleanup,
 *  old-style migration cleanup and a guarded update button. */
@Composable
fun MwmMapStorageScreen() {
    // The context is captured once so that the refresh effects and click callbacks can pass it to
    // MwmStorage and MwmMigration.
    val context = LocalContext.current
    val storage = MwmStorage.state
    val downloader = MwmMapDownloader.state
    val migration = MwmMigration.ui
    // These three pending-confirmation values drive the AlertDialogs at the end: a non-null leaf
    // or old region, or a true flag, shows the matching dialog. They are remembered, so they
    // survive recomposition but start empty again each time the screen enters composition.
    var leafToDelete by remember { mutableStateOf<MwmStorage.Leaf?>(null) }
    var showReleaseDialog by remember { mutableStateOf(false) }
    var oldRegionToDelete by remember { mutableStateOf<MwmMigration.Detected?>(null) }
    // Entering the screen refreshes the storage state including the update check.
    LaunchedEffect(Unit) { MwmStorage.refresh(context, true) }
    // Refresh the storage state once a download finishes.
    LaunchedEffect(downloader.running) {
        // The effect is keyed on running, so it re-runs on every flip and also once on first
        // composition. If nothing is downloading when the screen opens, refresh is called twice:
        // once with the update check from the effect above and once without it from here.
        if (!downloader.running) MwmStorage.refresh(context)
    }

    // Back-press dismissal goes through MwmMigration.showStorage(false) rather than local state,
    // so visibility is owned outside this composable. Outside clicks are ignored, and dropping the
    // platform width lets fillMaxSize cover the whole window.
    Dialog(
        onDismissRequest = { MwmMigration.showStorage(false) },
        properties = DialogProperties(dismissOnClickOutside = false, usePlatformDefaultWidth = false),
    ) {
        Surface(modifier = Modifier.fillMaxSize().testTag("mwm_storage_screen")) {
            Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        stringResource(R.string.mwm_storage_title),
                        style = MaterialTheme.typography.headlineSmall,
                        modifier = Modifier.weight(1f),
                    )
                    TextButton(
                        onClick = { MwmMigration.showStorage(false) },
                        modifier = Modifier.testTag("btn_mwm_storage_close"),
                    ) { Text(stringResource(R.string.mwm_mig_close)) }
                }

                // The summary is shown only when a version is known, and otherwise the generic
                // no-maps text is shown.
                Text(
                    if (storage.version != null)
                        stringResource(
                            R.string.mwm_storage_summary,
                            storage.version ?: "",
                            storage.leafCount,
                            formatBytes(storage.totalBytes),
                        )
                    else stringResource(R.string.mwm_maps_none),
                    modifier = Modifier.testTag("mwm_storage_summary"),
                )
                // A status message is optional and appears under the summary only when storage
                // reports one.
                storage.message?.let {
                    Text(
                        it,
                        style = MaterialTheme.typography.bodySmall,
                        modifier = Modifier.testTag("mwm_storage_message"),
                    )
                }
                if (downloader.running) {
                    // A null percent draws an empty bar, and otherwise the value is scaled to the
                    // 0..1 range, so a percent of 42 gives 0.42.
                    LinearProgressIndicator(
                        progress = { downloader.percent?.div(100f) ?: 0f },
                        modifier = Modifier.fillMaxWidth(),
                    )
                    // When percent is null the template leaves a trailing space, and trim removes
                    // it, so a label of "Norway" with the message "fetching" shows "Norway:
                    // fetching".
                    Text(
                        "${downloader.label}: ${downloader.message} ${downloader.percent?.let { "$it %" } ?: ""}".trim(),
                        style = MaterialTheme.typography.bodySmall,
                    )
                }

                LazyColumn(modifier = Modifier.weight(1f).fillMaxWidth()) {
                    // Old-style migration still in progress
                    val unfinished = migration.persisted
                    // An unfinished migration takes precedence over the offer. At most one of the
                    // two items appears, and the migrate button is shown only when no migration is
                    // running and pendingOldRegions is above zero.
                    if (unfinished != null && unfinished.inProgress) {
                        item {
                            Row(
                                modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Text(
                                    stringResource(
                                        R.string.mwm_storage_migration_running,
                                        statusText(unfinished.status, unfinished.error),
                                    ),
                                    modifier = Modifier.weight(1f),
                                )
                                OutlinedButton(
                                    onClick = { MwmMigration.showProgress(context) },
                                    modifier = Modifier.testTag("btn_mwm_storage_open_migration"),
                                ) { Text(stringResource(R.string.mwm_storage_open)) }
                            }
                        }
                    } else if (storage.pendingOldRegions > 0) {
                        // Old-style regions are pending: offer the migration.
                        item {
                            // The storage screen is hidden before the offer is opened, so the two
                            // dialogs are never stacked.
                            OutlinedButton(
                                onClick = {
                                    MwmMigration.showStorage(false)
                                    MwmMigration.openOffer(context)
                                },
                                modifier = Modifier.padding(vertical = 4.dp).testTag("btn_mwm_storage_migrate"),
                            ) { Text(stringResource(R.string.mwm_storage_migrate)) }
                        }
                    }

                    // Update / delta banner
                    storage.update?.takeIf { it.available }?.let { update ->
                        item {
                            // The banner appears only when an update object exists and is marked
                            // available. An unknown installed version is shown as "?".
                            Column(
                                modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp)
                                    .testTag("mwm_storage_update"),
                            ) {
                                Text(
                                    stringResource(
                                        R.string.mwm_storage_update_available,
                                        update.current,
                                        update.installed ?: "?",
                                        formatBytes(update.bytes),
                                    ),
                                    fontWeight = FontWeight.Medium,
                                )
                                // The button is disabled while any download runs, so a second
                                // download cannot be started from here.
                                Button(
                                    onClick = { MwmStorage.update(context) },
                                    enabled = !downloader.running,
                                    modifier = Modifier.testTag("btn_mwm_storage_update"),
                                ) { Text(stringResource(R.string.mwm_storage_update)) }
                            }
                        }
                    }

                    // Installed set, grouped
                    storage.groups.forEach { group ->
                        item(key = "g:${group.id}") {
                            // Groups, leaves and old regions share one LazyColumn, whose keys must
                            // be unique. The "g:", "l:" and "o:" prefixes keep a group id from
                            // colliding with an equal leaf or region id. Each group header and its
                            // leaves are sibling items, not nested ones.
                            Column(modifier = Modifier.fillMaxWidth().testTag("mwm_storage_group_${group.id}")) {
                                HorizontalDivider(modifier = Modifier.padding(vertical = 6.dp))
                                Text(
                                    "${group.name} (${formatBytes(group.bytes)})",
                                    style = MaterialTheme.typography.titleSmall,
                                )
                            }
                        }
                        group.leaves.forEach { leaf ->
                            item(key = "l:${leaf.id}") {
                                Row(
                                    modifier = Modifier.fillMaxWidth().testTag("mwm_storage_leaf_${leaf.id}"),
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    Column(modifier = Modifier.weight(1f)) {
                                        Text("${leaf.name} (${formatBytes(leaf.bytes)})")
                                        // This extra line is added under a leaf only when the leaf
                                        // has no sidecar.
                                        if (!leaf.hasSidecar) {
                                            Text(
                                                stringResource(R.string.mwm_storage_no_sidecar),
                                                style = MaterialTheme.typography.bodySmall,
                                            )
                                        }
                                    }
                                    // Tapping here only stages the leaf. deleteLeaf runs from the
                                    // confirmation dialog further down.
                                    TextButton(
                                        onClick = { leafToDelete = leaf },
                                        modifier = Modifier.testTag("btn_mwm_storage_delete_${leaf.id}"),
                                    ) { Text(stringResource(R.string.mwm_storage_delete)) }
                                }
                            }
                        }
                    }

                    // Side-files
                    if (storage.worldBytes > 0) item {
                        // Each side-file row is omitted when its byte count is zero or below, so
                        // an empty world or staging area adds no item.
                        HorizontalDivider(modifier = Modifier.padding(vertical = 6.dp))
                        Text(stringResource(R.string.mwm_storage_world, formatBytes(storage.worldBytes)))
                    }
                    if (storage.stagingBytes > 0) item {
                        Text(
                            stringResource(R.string.mwm_storage_staging, formatBytes(storage.stagingBytes)),
                            modifier = Modifier.testTag("mwm_storage_staging"),
                        )
                    }
                    // The old-release row is the only side-file row with an action. It opens the
                    // release confirmation instead of deleting directly.
                    if (storage.otherReleaseBytes > 0) item {
                        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                            Text(
                                stringResource(R.string.mwm_storage_old_releases, formatBytes(storage.otherReleaseBytes)),
                                modifier = Modifier.weight(1f),
                            )
                            TextButton(
                                onClick = { showReleaseDialog = true },
                                modifier = Modifier.testTag("btn_mwm_storage_delete_releases"),
                            ) { Text(stringResource(R.string.mwm_storage_delete)) }
                        }
                    }
                    // The header is emitted only when there is at least one old region, so an
                    // empty list leaves no orphan title.
                    if (storage.oldRegions.isNotEmpty()) {
                        item {
                            Text(
                                stringResource(R.string.mwm_storage_old_maps),
                                style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.SemiBold),
                            )
                        }
                        // Only the last path segment of regionId is used for test tags and labels,
                        // with its first letter capitalised in the label, so "europe/norway" shows
                        // as "Norway". The item key still uses the full regionId.
                        storage.oldRegions.forEach { old ->
                            item(key = "o:${old.regionId}") {
                                Row(
                                    modifier = Modifier.fillMaxWidth().testTag("mwm_storage_old_${old.regionId.substringAfterLast('/')}"),
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    Text(
                                        "${old.regionId.substringAfterLast('/').replaceFirstChar { it.uppercase() }} (${formatBytes(old.oldBytes)})",
                                        modifier = Modifier.weight(1f),
                                    )
                                    TextButton(
                                        onClick = { oldRegionToDelete = old },
                                        modifier = Modifier.testTag("btn_mwm_storage_delete_old_${old.regionId.substringAfterLast('/')}"),
                                    ) { Text(stringResource(R.string.mwm_storage_delete)) }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // Each confirm button clears its pending state before calling the delete, so the dialog closes
    // even if the call takes time. The title and body use the leaf captured when delete was
    // tapped.
    leafToDelete?.let { leaf ->
        AlertDialog(
            onDismissRequest = { leafToDelete = null },
            title = { Text(stringResource(R.string.mwm_storage_delete_title, leaf.name)) },
            text = { Text(stringResource(R.string.mwm_storage_delete_body, formatBytes(leaf.bytes))) },
            confirmButton = {
                TextButton(
                    onClick = {
                        leafToDelete = null
                        MwmStorage.deleteLeaf(context, leaf.id)
                    },
                    modifier = Modifier.testTag("btn_mwm_storage_delete_confirm"),
                ) { Text(stringResource(R.string.mwm_storage_delete)) }
            },
            dismissButton = {
                TextButton(onClick = { leafToDelete = null }) { Text(stringResource(R.string.action_cancel)) }
            },
        )
    }
    // Unlike the leaf dialog, the body reads storage.otherReleaseBytes when it is composed, so a
    // refresh while the dialog is open changes the size shown.
    if (showReleaseDialog) {
        AlertDialog(
            onDismissRequest = { showReleaseDialog = false },
            title = { Text(stringResource(R.string.mwm_storage_old_releases_title)) },
            text = { Text(stringResource(R.string.mwm_storage_old_releases_body, formatBytes(storage.otherReleaseBytes))) },
            confirmButton = {
                TextButton(onClick = {
                    showReleaseDialog = false
                    MwmStorage.deleteOldReleases(context)
                }) { Text(stringResource(R.string.mwm_storage_delete)) }
            },
            dismissButton = {
                TextButton(onClick = { showReleaseDialog = false }) { Text(stringResource(R.string.action_cancel)) }
            },
        )
    }
    // The title uses the raw last segment of regionId without the capitalisation applied in the
    // list row. Confirming passes the full regionId to deleteOldRegion.
    oldRegionToDelete?.let { old ->
        AlertDialog(
            onDismissRequest = { oldRegionToDelete = null },
            title = {
                Text(
                    stringResource(
                        R.string.mwm_storage_delete_title,
                        old.regionId.substringAfterLast('/'),
                    ),
                )
            },
            text = {
                Text(stringResource(R.string.mwm_storage_delete_old_body, formatBytes(old.oldBytes)))
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        oldRegionToDelete = null
                        MwmStorage.deleteOldRegion(context, old.regionId)
                    },
                    modifier = Modifier.testTag("btn_mwm_storage_delete_old_confirm"),
                ) { Text(stringResource(R.string.mwm_storage_delete)) }
            },
            dismissButton = {
                TextButton(onClick = { oldRegionToDelete = null }) { Text(stringResource(R.string.action_cancel)) }
            },
        )
    }
}
