/*
 * Shows the offline-map (MWM) migration flow in Compose. Every screen reads one shared
 * `MwmMigration.ui` state object, and every button sends the user's choice back through an
 * `MwmMigration` call instead of changing that state itself. The host picks what to show: the
 * offer screen wins over the progress screen, while the done dialog and the storage screen are
 * composed on their own and can sit on top of either. While the progress or storage screen is
 * visible, a one-second loop keeps calling `refreshProgress`. Starting the migration first asks
 * for the notification permission.
 */
package no.welmevex.app

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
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
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import kotlinx.coroutines.delay

/**
 * The user-facing MWM migration screens.
 *
 * One host composable, [MwmMigrationHost], renders:
 *  * **offer / summary screen** — detected offline maps, the translation
 *    breakdown (leaves, download size, unmapped bytes, free vs. needed space),
 *    the Wi-Fi-only toggle, and an optional choose-specific mode. Never shown
 *    when the feature is off (covered by [MwmMigrationHost]'s `isEnabled` gate).
 *  * **progress screen** — in-app progress, pause / resume / retry, cancel with
 *    confirmation, and "continue in background".
 *  * **done dialog** — after verification completes, offer the user to delete the
 *    old offline maps, or keep them.
 *
 * Nothing here downloads or writes anything; it calls [MwmMigration] entry points.
 * In this file, old-map deletion is only reached through the explicit "delete"
 * button in the done dialog, which itself requires a verified migration.
 */
@Composable
fun MwmMigrationHost() {
    // Returning before the effects below means that, while disabled, neither the app-start hook
    // nor the polling loop is ever launched.
    if (!MwmClientBootstrap.isEnabled()) return
    val ctx = LocalContext.current
    // All screens in this file receive this same object; they only read it, and changes come from
    // `MwmMigration` calls.
    val state = MwmMigration.ui

    // Run the migration's app-start hook once.
    LaunchedEffect(Unit) { MwmMigration.onAppStart(ctx) }

    // Refresh progress every second while the progress or storage screen is visible.
    val visible = state.progressVisible || state.storageVisible
    // Keyed on `visible`, so each flip cancels the running loop (including a pending delay) and
    // starts a new one. The loop condition rereads the live state each round: with the key false
    // it exits at once, and while true it refreshes immediately, then every 1000 ms.
    LaunchedEffect(visible) {
        while (state.progressVisible || state.storageVisible) {
            MwmMigration.refreshProgress(ctx)
            delay(1000)
        }
    }

    // The progress screen is only chosen when `persisted` is present, because that screen draws
    // nothing without it; an open offer hides progress entirely.
    if (state.offerVisible) MwmMigrationOfferScreen(state)
    else if (state.progressVisible && state.persisted != null) MwmMigrationProgressScreen(state)

    // Outside the if/else above, so the done dialog can stack over whichever screen is showing.
    state.done?.let { MwmMigrationDoneDialog(it, state.persisted) }

    // Composed last and independently, so it can coexist with the other screens.
    if (state.storageVisible) MwmMapStorageScreen()
}

/**
 * Wraps content in a full-window dialog: back calls `onBack`, outside taps are ignored, and
 * turning off the platform width lets the `Surface` fill the screen; `tag` lands on that `Surface`
 * for UI tests.
 */
@Composable
private fun FullScreen(
    onBack: () -> Unit,
    tag: String,
    content: @Composable () -> Unit,
) {
    Dialog(
        onDismissRequest = onBack,
        properties = DialogProperties(dismissOnClickOutside = false, usePlatformDefaultWidth = false),
    ) {
        Surface(modifier = Modifier.fillMaxSize().testTag(tag)) { content() }
    }
}

/**
 * Section title shared by the offer screen; `internal` so other screens in the module can reuse
 * it.
 */
@Composable
internal fun Heading(text: String) {
    Text(
        text = text,
        style = MaterialTheme.typography.titleMedium,
        modifier = Modifier.padding(top = 12.dp, bottom = 4.dp),
    )
}

/**
 * The offer screen. Back and the Later button both call `later`. The list takes the leftover
 * height via `weight(1f)`, so the action row stays pinned below it instead of scrolling away.
 */
@Composable
fun MwmMigrationOfferScreen(ui: MwmMigration.UiState) {
    val ctx = LocalContext.current
    val plan = ui.plan
    FullScreen({ MwmMigration.later(ctx) }, "mwm_migration_offer") {
        Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
            Text(
                stringResource(R.string.mwm_mig_title),
                style = MaterialTheme.typography.headlineSmall,
                modifier = Modifier.testTag("mwm_mig_title"),
            )

            // This message is shown in addition to the list, which is still composed and may show
            // planning, errors or a plan.
            if (ui.detected.isEmpty()) {
                Text(stringResource(R.string.mwm_mig_nothing), modifier = Modifier.padding(top = 12.dp))
            }

            LazyColumn(modifier = Modifier.weight(1f).fillMaxWidth()) {
                item { Spacer(modifier = Modifier.height(8.dp)) }

                // The planning text appears only while loading with no plan yet; during a reload
                // the previous plan stays visible, and Start stays disabled because of
                // `planLoading`.
                if (ui.planLoading && plan == null) {
                    item { Text(stringResource(R.string.mwm_mig_planning), modifier = Modifier.padding(top = 12.dp)) }
                }
                // The error is independent of `plan`, so it can appear alongside a plan that is
                // still shown.
                ui.planError?.let {
                    item {
                        Text(
                            stringResource(R.string.mwm_mig_plan_error, it),
                            color = MaterialTheme.colorScheme.error,
                            modifier = Modifier.padding(top = 12.dp).testTag("mwm_mig_plan_error"),
                        )
                    }
                }

                if (plan != null) {
                    item { Heading(stringResource(R.string.mwm_mig_now_have)) }
                    // Keys in a `LazyColumn` must be unique across all items, so the "r:" and "l:"
                    // prefixes keep a region and a leaf with the same id from colliding; two rows
                    // with the same `regionId` would still clash.
                    items(plan.rows, key = { "r:" + it.regionId }) { row ->
                        val status = buildString {
                            append(RegionProgressMessages.regionName(row.regionId))
                            // The size is omitted when `oldBytes` is not positive. The plan's note
                            // on the row, if any, follows.
                            if (row.oldBytes > 0) append(" — " + formatBytes(row.oldBytes))
                            row.note?.let { append(" · $it") }
                        }
                        Text(status, style = MaterialTheme.typography.bodySmall)
                    }

                    item { Heading(stringResource(R.string.mwm_mig_will_get)) }
                    if (plan.leaves.isEmpty()) {
                        item { Text(stringResource(R.string.mwm_mig_no_areas)) }
                    }
                    // Items are addressed by index and the whole list is passed down, keyed by
                    // each leaf's id.
                    items(plan.leaves.size, key = { "l:" + plan.leaves[it].id }) { i ->
                        MwmMigrationLeafItem(plan.leaves, ui, ctx, i)
                    }

                    // Names are shown with underscores turned into spaces, e.g. ["north_x", "y"]
                    // becomes "north x, y".
                    if (plan.unavailableLeaves.isNotEmpty()) {
                        item {
                            Text(
                                stringResource(
                                    R.string.mwm_mig_unavailable,
                                    plan.unavailableLeaves.joinToString(", ") { it.replace('_', ' ') },
                                ),
                                color = MaterialTheme.colorScheme.error,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                    }

                    item { Heading(stringResource(R.string.mwm_mig_summary)) }
                    item {
                        Column(modifier = Modifier.testTag("mwm_mig_totals")) {
                            Text(stringResource(R.string.mwm_mig_download_size, formatBytes(plan.downloadBytes)), fontWeight = FontWeight.Medium)
                            // The saved-bytes line only appears for a positive value; zero or
                            // negative hides it.
                            if (plan.sharedSavedBytes > 0) {
                                Text(
                                    stringResource(R.string.mwm_mig_saved, formatBytes(plan.sharedSavedBytes)),
                                    style = MaterialTheme.typography.bodySmall,
                                )
                            }
                            Text(
                                stringResource(R.string.mwm_mig_space, formatBytes(plan.freeNeeded), formatBytes(plan.freeAvailable)),
                                modifier = Modifier.testTag("mwm_mig_space"),
                            )
                            // The same `enoughSpace` flag also disables the Start button below, so
                            // this line explains why it is greyed out.
                            if (!plan.enoughSpace) {
                                Text(
                                    stringResource(R.string.mwm_mig_space_short, formatBytes(plan.spaceShortBy)),
                                    color = MaterialTheme.colorScheme.error,
                                    modifier = Modifier.padding(top = 4.dp).testTag("mwm_mig_space_short"),
                                )
                            }
                            Text(
                                stringResource(R.string.mwm_mig_old_notice),
                                modifier = Modifier.padding(top = 8.dp).testTag("mwm_mig_old_notice"),
                                style = MaterialTheme.typography.bodySmall,
                            )
                            // The unmapped total only appears when positive.
                            if (plan.oldBytesUnmapped > 0) {
                                Text(
                                    stringResource(R.string.mwm_mig_unmapped_total, formatBytes(plan.oldBytesUnmapped)),
                                    style = MaterialTheme.typography.bodySmall,
                                )
                            }
                        }
                    }

                    // Wi-Fi-only toggle.
                    item {
                        Row(modifier = Modifier.fillMaxWidth().padding(top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                            Column(modifier = Modifier.weight(1f)) {
                                Text(stringResource(R.string.mwm_mig_wifi_only))
                                // A large plan adds a note under the label that repeats the
                                // download size.
                                if (plan.large) {
                                    Text(
                                        stringResource(R.string.mwm_mig_wifi_large, formatBytes(plan.downloadBytes)),
                                        style = MaterialTheme.typography.bodySmall,
                                    )
                                }
                            }
                            // The switch shows `ui.wifiOnly` and only moves once `setWifiOnly`
                            // updates that state.
                            Switch(
                                checked = ui.wifiOnly,
                                onCheckedChange = { MwmMigration.setWifiOnly(ctx, it) },
                                modifier = Modifier.testTag("mwm_mig_wifi_only"),
                            )
                        }
                    }
                }

                // Placed inside the scrolling list, so a long plan can push it below the visible
                // area.
                ui.startError?.let {
                    item { Text(it, color = MaterialTheme.colorScheme.error, modifier = Modifier.testTag("mwm_mig_start_error")) }
                }
            }

            // Actions.
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // `startNow` runs right after the permission request is issued; it does not wait
                // for the user's answer or depend on it.
                Button(
                    onClick = {
                        requestNotificationPermission(ctx)
                        MwmMigration.startNow(ctx)
                    },
                    modifier = Modifier.weight(1f).testTag("btn_mwm_mig_now"),
                    enabled = plan != null && plan.enoughSpace && plan.leaves.any { !it.excluded } && !ui.planLoading,
                ) { Text(stringResource(R.string.mwm_mig_now)) }
                // Toggles choose mode, and the label flips between the "choose" and "done" strings
                // to match.
                OutlinedButton(
                    onClick = { MwmMigration.setChooseMode(!ui.chooseMode) },
                    modifier = Modifier.weight(1f).testTag("btn_mwm_mig_choose"),
                    enabled = plan != null,
                ) { Text(stringResource(if (ui.chooseMode) R.string.mwm_mig_choose_done else R.string.mwm_mig_choose)) }
                // Always enabled, even with no plan or while planning.
                TextButton(onClick = { MwmMigration.later(ctx) }, modifier = Modifier.testTag("btn_mwm_mig_later")) {
                    Text(stringResource(R.string.mwm_mig_later))
                }
            }
        }
    }
}

/**
 * The progress screen. Back and the background button both call `hideProgress`; cancelling goes
 * through a confirmation dialog.
 */
@Composable
fun MwmMigrationProgressScreen(ui: MwmMigration.UiState) {
    val ctx = LocalContext.current
    // Draws nothing when there is no persisted record; the host already checks this before
    // calling.
    val p = ui.persisted ?: return
    // Local to this composition, so a half-open confirmation is dropped when the screen leaves.
    var confirmCancel by remember { mutableStateOf(false) }
    FullScreen({ MwmMigration.hideProgress() }, "mwm_migration_progress") {
        Column(modifier = Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(stringResource(R.string.mwm_mig_progress_title), style = MaterialTheme.typography.headlineSmall)
            val status = statusText(p.status, p.error)
            // Only the exact status "failed" switches the text to the error color.
            Text(status, modifier = Modifier.testTag("mwm_mig_status"), color = if (p.status == "failed") MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface)

            val prog = ui.progress
            // An empty total gives an empty bar instead of dividing by zero, and the clamp caps
            // overshoot. For example, 750 of 1000 gives 0.75, and 1200 of 1000 gives 1.0.
            LinearProgressIndicator(
                progress = { if (prog.total > 0) (prog.done.toFloat() / prog.total.toFloat()).coerceIn(0f, 1f) else 0f },
                modifier = Modifier.fillMaxWidth().testTag("mwm_mig_bar"),
            )
            Text(
                stringResource(R.string.mwm_mig_progress_bytes, formatBytes(prog.done), formatBytes(prog.total)),
                modifier = Modifier.testTag("mwm_mig_bytes"),
            )
            Text(stringResource(R.string.mwm_mig_progress_leaves, p.leaves.size), style = MaterialTheme.typography.bodySmall)
            Text(stringResource(R.string.mwm_mig_old_notice), style = MaterialTheme.typography.bodySmall)

            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(stringResource(R.string.mwm_mig_wifi_only), modifier = Modifier.weight(1f))
                Switch(
                    checked = p.wifiOnly,
                    onCheckedChange = { MwmMigration.setWifiOnly(ctx, it) },
                    modifier = Modifier.testTag("mwm_mig_wifi_only"),
                )
            }

            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // Paused or failed shows Resume, labelled Retry when failed, and both call
                // `resume`. Every other status, including "verified" or an unknown one, shows
                // Pause.
                if (p.status in setOf("paused", "failed")) {
                    Button(
                        onClick = { MwmMigration.resume(ctx) },
                        modifier = Modifier.testTag("btn_mwm_mig_resume"),
                    ) { Text(stringResource(if (p.status == "failed") R.string.mwm_mig_retry else R.string.mwm_mig_resume)) }
                } else {
                    Button(
                        onClick = { MwmMigration.pause(ctx) },
                        modifier = Modifier.testTag("btn_mwm_mig_pause"),
                    ) { Text(stringResource(R.string.mwm_mig_pause)) }
                }
                // Does exactly what back does on this screen.
                OutlinedButton(
                    onClick = { MwmMigration.hideProgress() },
                    modifier = Modifier.testTag("btn_mwm_mig_background"),
                ) { Text(stringResource(R.string.mwm_mig_background)) }
                TextButton(
                    onClick = { confirmCancel = true },
                    modifier = Modifier.testTag("btn_mwm_mig_cancel"),
                ) { Text(stringResource(R.string.mwm_mig_cancel)) }
            }
        }
    }

    // Composed after `FullScreen`, so it opens as its own dialog above it. Confirming clears the
    // flag before calling `cancelMigration`.
    if (confirmCancel) {
        AlertDialog(
            onDismissRequest = { confirmCancel = false },
            title = { Text(stringResource(R.string.mwm_mig_cancel_title)) },
            text = { Text(stringResource(R.string.mwm_mig_cancel_body)) },
            confirmButton = {
                TextButton(onClick = { confirmCancel = false; MwmMigration.cancelMigration(ctx) }, modifier = Modifier.testTag("btn_mwm_mig_cancel_yes")) {
                    Text(stringResource(R.string.mwm_mig_cancel))
                }
            },
            dismissButton = { TextButton(onClick = { confirmCancel = false }) { Text(stringResource(R.string.mwm_mig_cancel_no)) } },
        )
    }
}

/**
 * Maps known status strings to localized text; an unknown status is shown as the raw string. A
 * "failed" error containing "insufficient space" gets the dedicated no-space message; any other
 * failure embeds the error, or an empty string when null.
 */
@Composable
fun statusText(status: String, error: String?): String = when (status) {
    "queued" -> stringResource(R.string.mwm_mig_status_queued)
    "running" -> stringResource(R.string.mwm_mig_status_running)
    "waiting_wifi" -> stringResource(R.string.mwm_mig_status_waiting_wifi)
    "waiting_network" -> stringResource(R.string.mwm_mig_status_waiting_network)
    "paused" -> stringResource(R.string.mwm_mig_status_paused)
    "verified" -> stringResource(R.string.mwm_mig_status_verified)
    "failed" -> if (error != null && error.contains("insufficient space")) stringResource(R.string.mwm_mig_status_no_space) else stringResource(R.string.mwm_mig_status_failed, error ?: "")
    else -> status
}

@Composable
fun MwmMigrationDoneDialog(info: MwmMigration.DoneInfo, persisted: MwmMigration.Persisted?) {
    val ctx = LocalContext.current
    AlertDialog(
        onDismissRequest = { if (info.result != null || !info.verified) MwmMigration.closeDone() },
        modifier = Modifier.testTag("mwm_mig_done_dialog"),
        title = { Text(stringResource(R.string.mwm_mig_done_title)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Branch order matters: `verifying` is tested first, then a failed verification,
                // then known results. The final branch covers a verified migration with no result,
                // and also any unrecognized result string.
                when {
                    info.verifying -> Text(stringResource(R.string.mwm_mig_done_verifying))
                    !info.verified -> Text(stringResource(R.string.mwm_mig_done_verify_failed, info.error ?: ""), color = MaterialTheme.colorScheme.error)
                    info.result == "deleted" -> Text(stringResource(R.string.mwm_mig_done_deleted, formatBytes(info.oldBytes)))
                    info.result == "kept" -> Text(stringResource(R.string.mwm_mig_done_kept))
                    info.result?.startsWith("partial:") == true -> {
                        // Everything after the prefix is passed into the message as is; for
                        // example, "partial:xyz" gives "xyz".
                        val parts = info.result.removePrefix("partial:")
                        Text(stringResource(R.string.mwm_mig_done_partial, formatBytes(info.oldBytes), parts))
                    }
                    else -> {
                        // Counts 0 leaves when there is no persisted record.
                        val leaves = persisted?.leaves?.size ?: 0
                        Text(stringResource(R.string.mwm_mig_done_ready, leaves))
                        Text(stringResource(R.string.mwm_mig_done_ask, formatBytes(info.oldBytes)), modifier = Modifier.testTag("mwm_mig_done_ask"))
                    }
                }
            }
        },
        confirmButton = {
            when {
                // Delete is offered only for a verified migration awaiting a decision. Otherwise
                // Close appears, except while verifying, when there is no confirm button at all.
                info.verified && info.result == null -> {
                    TextButton(onClick = { MwmMigration.deleteOldMaps(ctx) }, modifier = Modifier.testTag("btn_mwm_mig_delete_old")) {
                        Text(stringResource(R.string.mwm_mig_delete_old, formatBytes(info.oldBytes)))
                    }
                }
                !info.verifying -> {
                    TextButton(onClick = { MwmMigration.closeDone() }, modifier = Modifier.testTag("btn_mwm_mig_done_close")) {
                        Text(stringResource(R.string.mwm_mig_close))
                    }
                }
            }
        },
        dismissButton = {
            if (info.verified && info.result == null) {
                // Keep appears under exactly the same condition as Delete, so the two choices
                // always come as a pair.
                TextButton(onClick = { MwmMigration.keepOldMaps(ctx) }, modifier = Modifier.testTag("btn_mwm_mig_keep_old")) {
                    Text(stringResource(R.string.mwm_mig_keep_old))
                }
            }
        },
    )
}

/** Request POST_NOTIFICATIONS on API 33+ when called with an Activity context. */
fun requestNotificationPermission(context: Context) {
    // Below API 33 nothing happens, and a non-Activity context returns silently. The answer is
    // delivered to the Activity's permission-result callback, not to this function.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        val activity = context as? Activity ?: return
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.POST_NOTIFICATIONS), 7107)
        }
    }
}
