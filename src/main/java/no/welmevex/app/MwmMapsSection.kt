/*
 * Shows the offline map downloader's state, lets the user choose and install regions, lists the
 * map leaves a plan is missing, and finds the leaf that covers a point. MwmMapsSection reads
 * MwmMapDownloader.state, calls refreshInstalled on it while idle, and starts work through
 * loadRegions, install and cancel; the storage screen opens through MwmMigration. The missing-maps
 * dialog only formats the leaf names and passes both choices back to its caller. leafForPoint
 * moves the native lookup onto the IO dispatcher.
 */
package no.welmevex.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import uniffi.navi.comapsLeafForPoint
import java.util.Locale

/**
 * Uses decimal megabytes (10^6 bytes) and Locale.US, so the output never has a locale decimal
 * separator. For example, 12_400_000 bytes gives "12 MB".
 */
private fun formatMb(bytes: Long): String =
    String.format(Locale.US, "%.0f MB", bytes / 1_000_000.0)

/**
 * Shows either the progress of a running download with a cancel button, or the last result
 * together with the region picker; both branches depend on state.running, so they never appear
 * together.
 */
@Composable
fun MwmMapsSection(modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // The polling loop below reads MwmMapDownloader.state again on each pass instead of using this
    // val, because the effect starts once and would otherwise keep the value from its first
    // composition.
    val state = MwmMapDownloader.state
    // Kept per composition, so an open region list closes when the section leaves the screen.
    var showRegions by remember { mutableStateOf(false) }

    // Poll the installed maps every 5 s while no download is running.
    LaunchedEffect(Unit) {
        // One refresh runs at once. After that, each 5 s wait is followed by a refresh only when
        // no download runs. The loop ends when the section leaves composition, because
        // LaunchedEffect(Unit) is cancelled then and delay throws.
        MwmMapDownloader.refreshInstalled(context)
        while (true) {
            delay(5_000)
            if (!MwmMapDownloader.state.running) {
                MwmMapDownloader.refreshInstalled(context)
            }
        }
    }

    Column(modifier.fillMaxWidth().testTag("mwm_maps_section"), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(stringResource(R.string.mwm_maps_title), style = MaterialTheme.typography.titleSmall)
        // With installed leaves, the text receives the version, the leaf count and the sidecars,
        // in that order.
        Text(
            when {
                // An empty installed list shows the "none" text. Otherwise a null version is shown
                // as "?".
                state.installedLeaves.isEmpty() ->
                    stringResource(R.string.mwm_maps_none)
                else ->
                    stringResource(
                        R.string.mwm_maps_installed,
                        state.version ?: "?",
                        state.installedLeaves.size,
                        state.sidecars
                    )
            },
            Modifier.testTag("mwm_maps_installed"),
            style = MaterialTheme.typography.bodySmall,
        )

        if (state.running) {
            // A null percent draws an empty bar (0 / 100f) instead of an indeterminate one.
            LinearProgressIndicator(
                progress = { (state.percent ?: 0) / 100f },
                modifier = Modifier.fillMaxWidth(),
            )
            // The parts are joined with spaces and trimmed, so a null percent leaves no trailing
            // gap: label "Region", message "fetching" and percent 42 give "Region: fetching 42 %",
            // and with no percent "Region: fetching".
            Text(
                "${state.label}: ${state.message} ${state.percent?.let { "$it %" } ?: ""}".trim(),
                Modifier.testTag("mwm_maps_progress"),
                style = MaterialTheme.typography.bodySmall,
            )
            // Only asks the downloader to cancel; the bar and text stay until state.running turns
            // false.
            OutlinedButton(onClick = { MwmMapDownloader.cancel() }) {
                Text(stringResource(R.string.action_cancel))
            }
        } else {
            // A null ok means no finished run yet, so neither the done nor the failed text
            // appears.
            if (state.ok == true) {
                Text(stringResource(R.string.mwm_maps_done), style = MaterialTheme.typography.bodySmall)
            } else if (state.ok == false) {
                Text(
                    stringResource(R.string.mwm_maps_failed, state.message),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The first tap opens the list and loads regions, the next tap closes it without
                // loading, and each reopening loads again.
                Button(
                    onClick = {
                        showRegions = !showRegions
                        if (showRegions) MwmMapDownloader.loadRegions(context)
                    },
                    modifier = Modifier.testTag("btn_mwm_regions"),
                ) {
                    Text(stringResource(R.string.mwm_maps_choose))
                }
                OutlinedButton(
                    onClick = { MwmMigration.showStorage(true) },
                    modifier = Modifier.testTag("btn_mwm_map_storage"),
                ) {
                    Text(stringResource(R.string.mwm_storage_open_button))
                }
            }
            if (showRegions) {
                // The loading and error texts are independent, so both can show at once, and the
                // list below is built from whatever regions state already holds.
                if (state.regionsLoading) {
                    Text(
                        stringResource(R.string.mwm_maps_loading_regions),
                        Modifier.testTag("mwm_maps_regions_loading"),
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                if (state.regionsError != null) {
                    Text(
                        stringResource(R.string.mwm_maps_failed, state.regionsError ?: ""),
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // Only regions whose id contains "norway" (any case) are listed. Every other entry
                // in state.regions stays hidden.
                val norway = state.regions.filter { it.id.contains("norway", ignoreCase = true) }
                for (region in norway) {
                    val label = MwmMapDownloader.regionDisplayLabel(region.id)
                    // The ids to install come from leafIdsForRegionInstall and can differ from
                    // region.leafIds; the button passes this list.
                    val installIds =
                        MwmMapDownloader.leafIdsForRegionInstall(region.id, region.leafIds)
                    val installBytes =
                        if (installIds == region.leafIds) region.totalBytes else region.totalBytes
                    Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                    ) {
                        // formatMb rounds to whole decimal megabytes, so 1_550_000_000 bytes read
                        // as "1550 MB".
                        Text(
                            "$label (${formatMb(installBytes.toLong())})",
                            Modifier.weight(1f),
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        // The Geofabrik path is worked out from the region id at tap time and
                        // passed to install along with the ids and the label.
                        TextButton(
                            onClick = {
                                val geo = LongTripMwmSupport.bakeIdToGeofabrikPath(region.id)
                                MwmMapDownloader.install(context, installIds, label, geo)
                            },
                            modifier = Modifier.testTag("btn_mwm_install_${region.id}"),
                        ) {
                            Text(stringResource(R.string.mwm_maps_download))
                        }
                    }
                }
            }
        }
    }
}

/**
 * Confirm calls onDownload, while "Not now" and a tap outside both call onDismiss. Leaf names are
 * joined with ", " and their underscores become spaces, so ["north_west", "east"] reads "north
 * west, east".
 */
@Composable
fun MwmMissingMapsDialog(
    leaves: List<String>,
    onDownload: () -> Unit,
    onDismiss: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDownload, modifier = Modifier.testTag("btn_mwm_missing_download")) {
                Text(stringResource(R.string.mwm_maps_download))
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, modifier = Modifier.testTag("btn_mwm_missing_dismiss")) {
                Text(stringResource(R.string.action_not_now))
            }
        },
        title = {
            Text(stringResource(R.string.mwm_missing_title))
        },
        text = {
            Text(
                stringResource(R.string.mwm_missing_body, leaves.joinToString(", ") { it.replace('_', ' ') }),
                Modifier.padding(top = 4.dp).testTag("mwm_missing_body"),
            )
        },
    )
}

/**
 * Because it suspends, the caller waits without blocking its own thread while the lookup runs on
 * the IO dispatcher.
 */
suspend fun leafForPoint(lat: Double, lon: Double): String? =
    withContext(Dispatchers.IO) {
        // Any exception from comapsLeafForPoint, including one for a point outside every leaf,
        // turns into null. Callers cannot tell a failure from "no leaf".
        runCatching { comapsLeafForPoint(lat, lon) }
            .getOrNull()
    }
