/*
 * Builds the Tools panel's column of controls and keeps its form state in remembered Compose
 * states. The country and region fields rebuild the download path, which can also be edited by
 * hand. The buttons canonicalize that path at click time and launch the download, DEM, delete and
 * OSM update helpers in the screen's scope. downloadPolling is the shared busy flag: it disables
 * the download buttons and, while true, drives a loop that copies progress into the visible lines
 * every 500 ms. A DEM job id, once set, shows pause, resume and cancel controls until the job
 * completes or is cancelled.
 */
package no.welmevex.app

import android.content.Intent
import android.util.Log
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import uniffi.navi.downloadProgressSnapshot
import uniffi.navi.pmtilesCancelJob
import uniffi.navi.pmtilesPauseJob
import uniffi.navi.pmtilesResumeJob
import uniffi.navi.pmtilesRunJob

/**
 * The Tools panel NaviMapScreen opens from its button row (and the requestOpenTools hook): region
 * download by Geofabrik path (Europe's countries and their regions), terrain DEM with
 * pause/resume/cancel of its tile job, delete a downloaded region after a confirm, restore staged
 * maps, OSM updates (check, apply, weekly reminder), the MWM maps section, debug GPS hold/clear,
 * the location diagnostics switches and log export, then Save and Close. Jobs run in the
 * screen's [scope] so that closing the panel does not stop them; their results go to the
 * screen's [status] line, their progress to the lines shown here.
 */
@Composable
fun ToolsPanel(
    scope: CoroutineScope,
    status: MutableState<String>,
    mapState: MutableState<MapRouteState>,
    styleEpoch: MutableIntState,
    showTools: MutableState<Boolean>,
    showLocationDiagOverlay: MutableState<Boolean>,
) {
    val context = LocalContext.current
    // Resolved once. remember has no keys, so every state below lives only while ToolsPanel stays
    // in the composition and starts again from these initial values when it comes back.
    val dataDir = remember { NaviAppData.resolve(context) }
    val country = remember { mutableStateOf("") }
    val regionInCountry = remember { mutableStateOf("") }
    val path = remember { mutableStateOf("") }
    // Read from preferences only when the panel is composed. Edits stay in this state until Save
    // hands it to SavePlanetPmtilesUrlLambda.
    val planetUrl = remember { mutableStateOf(MapHudPrefs.loadPlanetPmtilesUrl(context)) }
    // Two jobs in one flag: while true it disables the region, DEM and resume buttons, and it keys
    // the polling effect below. Only the resume handler here sets and clears it; the other helpers
    // receive it.
    val downloadPolling = remember { mutableStateOf(false) }
    val regionDownloadProgress = remember { mutableStateOf("") }
    // These states are filled only by the helpers they are handed to (refreshRegionPacks,
    // downloadTerrainDem, deleteDownloadedRegion); none of them is drawn in this panel.
    val toolsProcessReady = remember { mutableStateOf(false) }
    val packServerReadyIds = remember { mutableStateOf<List<String>>(emptyList()) }
    val packCatalogDataSource = remember { mutableStateOf("") }
    val packCatalogEpoch = remember { mutableIntStateOf(0) }
    // Non-null shows the pause/resume/cancel row and makes the polling loop read the DEM download
    // snapshot. It is cleared only when a resumed job reports "completed" or on Cancel.
    val pmtilesJobId = remember { mutableStateOf<String?>(null) }
    val pmtilesProgress = remember { mutableStateOf("") }
    // Inspected once when the panel opens. It is inspected again after a resumed DEM job
    // completes, and it is passed to the restore, DEM and delete helpers.
    val offlineIntegrity = remember { mutableStateOf(OfflineDataIntegrity.inspect(context, dataDir)) }
    val confirmDeleteRegion = remember { mutableStateOf(false) }
    val pendingUpdatePlan = remember { mutableStateOf<String?>(null) }
    val updateReminderDue = remember { mutableStateOf(false) }
    val weeklyReminder = remember { mutableStateOf(MapHudPrefs.loadOsmWeeklyReminder(context)) }
    // Locale.US keeps a dot as the decimal mark, so a hold at (1.5, 2.25) reads "1.50000, 2.25000"
    // whatever the device language. The initial value mirrors a hold that was already in place
    // before the panel opened.
    val debugGpsHeld = remember { mutableStateOf(NaviMapTestHooks.heldDebugGpsLatLon?.let { "%.5f, %.5f".format(Locale.US, it.first, it.second) }) }
    val diagnosticLogging = remember { mutableStateOf(LocationDiagnostics.isEnabled()) }
    // The lambda classes of the original screen for the controls they fit.
    val onPath = remember { GeofabrikPathEditLambda.create(path) }
    val onCountry = remember { PlaceNameOrCountryEditLambda.create(country) }
    val onRegionInCountry = remember { NewPlaceNameOrRegionEditLambda.create(regionInCountry) }
    val onPlanetUrl = remember { PlanetPmtilesUrlEditLambda.create(planetUrl) }
    val onRestore = remember { RestoreStagedOfflineMapsLambda.create(context, status, offlineIntegrity, styleEpoch) }
    val onDismissDelete = remember { CancelPlaceNamingOrRegionDeletionLambda.create(confirmDeleteRegion) }
    val onWeeklyReminder = remember { WeeklyUpdateReminderSwitchLambda.create(context, weeklyReminder, status) }
    val onDiagnosticLogging = remember { DiagnosticLoggingSwitchLambda.create(context, diagnosticLogging) }
    val onDiagOverlay = remember { LocationDiagnosticsOverlaySwitchLambda.create(showLocationDiagOverlay) }
    val onSave = remember { SavePlanetPmtilesUrlLambda.create(context, planetUrl, status) }
    val onClose = remember { CloseToolsPanelLambda.create(showTools) }
    // The country and region fields spell the Geofabrik path of a European extract.
    val composePath = {
        path.value =
            listOf(country.value, regionInCountry.value)
                .map { it.trim().lowercase(Locale.ROOT).replace(' ', '-') }
                .filter { it.isNotEmpty() }
                .takeIf { it.isNotEmpty() }
                ?.joinToString("/", prefix = "europe/")
                .orEmpty()
    }
    // While a download runs, its line follows the region download queue.
    LaunchedEffect(downloadPolling.value) {
        // The key change restarts the effect: on true the loop starts, and on false the old loop
        // is cancelled and the new one exits at once. The loop reads .value on every pass, so it
        // also stops once the flag goes false.
        while (downloadPolling.value) {
            // Blank lines are skipped, so the last non-blank progress line stays on screen after
            // the queue goes quiet.
            RegionDownloadBackground.uiLine().takeIf { it.isNotBlank() }?.let { regionDownloadProgress.value = it }
            // A terrain DEM job's line follows the download snapshot.
            if (pmtilesJobId.value != null) {
                // A throwing snapshot call or a blank label only skips this tick. Progress is
                // computed from the snapshot's unit counts.
                runCatching { downloadProgressSnapshot() }.getOrNull()?.takeIf { it.label.isNotBlank() }
                    ?.let { pmtilesProgress.value = formatProgressPct(context, it.unitsDone, it.unitsTotal, "Downloading terrain DEM…") }
            }
            delay(500)
        }
    }

    Column(modifier = Modifier.testTag("tools_panel"), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(text = stringResource(R.string.download_region_title), style = MaterialTheme.typography.titleMedium)
        // composePath runs after the field's handler and rebuilds path from the current country
        // and region states.
        OutlinedTextField(
            value = country.value,
            onValueChange = { onCountry(it); composePath() },
            label = MainActivityLabels.countryFieldLabel,
            singleLine = true,
            modifier = Modifier.fillMaxWidth().testTag("tools_country"),
        )
        OutlinedTextField(
            value = regionInCountry.value,
            onValueChange = { onRegionInCountry(it); composePath() },
            label = MainActivityLabels.regionInCountryFieldLabel,
            singleLine = true,
            modifier = Modifier.fillMaxWidth().testTag("tools_region_in_country"),
        )
        // The path field can be edited directly. That edit is replaced the next time either the
        // country or the region field changes.
        OutlinedTextField(
            value = path.value,
            onValueChange = { onPath(it) },
            label = MainActivityLabels.pathFieldLabel,
            singleLine = true,
            modifier = Modifier.fillMaxWidth().testTag("tools_path"),
        )
        // The path is canonicalized on the UI thread at click time, so edits made after the click
        // do not change the launched job. The button needs a non-blank path and no active polling.
        Button(
            onClick = {
                val p = GeofabrikDownloadCatalog.canonicalizePath(path.value)
                scope.launch {
                    // The display name comes from the canonical path, not from the raw field text.
                    refreshRegionPacks(
                        p, RegionCoverage.displayName(p), context, downloadPolling, dataDir, packServerReadyIds,
                        regionDownloadProgress, toolsProcessReady, packCatalogDataSource, status, mapState,
                    )
                }
            },
            enabled = !downloadPolling.value && path.value.isNotBlank(),
            modifier = Modifier.testTag("tools_download_region"),
        ) { Text(stringResource(R.string.download_region_action)) }
        if (regionDownloadProgress.value.isNotBlank()) {
            Text(regionDownloadProgress.value, modifier = Modifier.testTag("tools_region_progress"))
        }
        // path goes in as a state, not a value, so downloadTerrainDem reads whatever the field
        // holds when it looks. It also receives the job id and progress states that drive the row
        // below.
        Button(
            onClick = {
                scope.launch {
                    downloadTerrainDem(
                        context, dataDir, path, status, toolsProcessReady, pmtilesJobId, pmtilesProgress,
                        downloadPolling, offlineIntegrity, styleEpoch,
                    )
                }
            },
            enabled = !downloadPolling.value,
            modifier = Modifier.testTag("tools_download_dem"),
            content = MainActivityLabels.downloadDemLabel,
        )
        // The tile job that runs (or paused) can be paused, resumed where it stopped, or cancelled.
        pmtilesJobId.value?.let { jobId ->
            if (pmtilesProgress.value.isNotBlank()) Text(pmtilesProgress.value, modifier = Modifier.testTag("tools_pmtiles_progress"))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Pause failures are swallowed and the job id stays set, so Resume and Cancel
                // remain available.
                OutlinedButton(
                    onClick = { runCatching { pmtilesPauseJob(jobId) } },
                    modifier = Modifier.testTag("tools_pmtiles_pause"),
                    content = MainActivityLabels.pmtilesJobPauseLabel,
                )
                OutlinedButton(
                    onClick = {
                        scope.launch {
                            // Setting the flag disables this button and the download buttons while
                            // the job runs, and it starts the polling loop that updates the DEM
                            // progress line.
                            downloadPolling.value = true
                            // Both native calls block, so they run on the IO dispatcher. The job
                            // is resumed and then run to its end, and a throw from either leaves
                            // job null after the failure is shown in status.
                            val job = withContext(Dispatchers.IO) {
                                runCatching { pmtilesResumeJob(jobId); pmtilesRunJob(dataDir.absolutePath, jobId) }
                            }.onFailure { e -> status.value = "DEM resume failed: ${e.message}" }.getOrNull()
                            // Reached on success and on failure alike, because runCatching has
                            // already caught any error.
                            downloadPolling.value = false
                            if (job != null) {
                                status.value = "DEM ${job.status}: ${job.localPath}"
                                pmtilesProgress.value = formatProgressPct(context, job.bytesReceived, job.totalBytes, "Downloading terrain DEM…")
                                // Only "completed" re-inspects the offline data, bumps styleEpoch
                                // and drops the job. Any other status keeps the job id, so the row
                                // stays and the job can be resumed again.
                                if (job.status == "completed") {
                                    offlineIntegrity.value = OfflineDataIntegrity.inspect(context, dataDir)
                                    styleEpoch.intValue += 1
                                    pmtilesJobId.value = null
                                    pmtilesProgress.value = ""
                                }
                            }
                        }
                    },
                    enabled = !downloadPolling.value,
                    modifier = Modifier.testTag("tools_pmtiles_resume"),
                    content = MainActivityLabels.pmtilesJobResumeLabel,
                )
                // The id and progress line are cleared even when the cancel call throws, so the
                // row disappears either way.
                OutlinedButton(
                    onClick = {
                        runCatching { pmtilesCancelJob(jobId) }
                        pmtilesJobId.value = null
                        pmtilesProgress.value = ""
                    },
                    modifier = Modifier.testTag("tools_pmtiles_cancel"),
                    content = MainActivityLabels.pmtilesJobCancelLabel,
                )
            }
        }
        // checkRegionDeletion receives confirmDeleteRegion and decides whether the confirm dialog
        // opens. The click itself deletes nothing.
        OutlinedButton(
            onClick = {
                val p = GeofabrikDownloadCatalog.canonicalizePath(path.value)
                scope.launch { checkRegionDeletion(p, dataDir, context, status, confirmDeleteRegion) }
            },
            enabled = path.value.isNotBlank(),
            modifier = Modifier.testTag("tools_delete_region"),
            content = MainActivityLabels.deleteDownloadedRegionLabel,
        )
        // The dialog is closed before the launch, and the path is canonicalized again at confirm
        // time, so the region deleted is the one in the field at that moment.
        if (confirmDeleteRegion.value) {
            AlertDialog(
                onDismissRequest = { onDismissDelete() },
                confirmButton = {
                    TextButton(
                        onClick = {
                            confirmDeleteRegion.value = false
                            val p = GeofabrikDownloadCatalog.canonicalizePath(path.value)
                            scope.launch {
                                deleteDownloadedRegion(context, dataDir, p, status, packCatalogEpoch, offlineIntegrity, styleEpoch)
                            }
                        },
                        modifier = Modifier.testTag("tools_delete_region_confirm"),
                        content = MainActivityLabels.deleteRegionConfirmLabel,
                    )
                },
                dismissButton = {
                    TextButton(
                        onClick = { onDismissDelete() },
                        modifier = Modifier.testTag("tools_delete_region_cancel"),
                        content = MainActivityLabels.deleteRegionCancelLabel,
                    )
                },
                title = MainActivityLabels.deleteRegionTitle,
                text = { Text(RegionCoverage.displayName(path.value)) },
            )
        }
        OutlinedTextField(
            value = planetUrl.value,
            onValueChange = { onPlanetUrl(it) },
            label = MainActivityLabels.planetUrlFieldLabel,
            singleLine = true,
            modifier = Modifier.fillMaxWidth().testTag("tools_planet_url"),
        )
        OutlinedButton(
            onClick = { onRestore() },
            modifier = Modifier.testTag("tools_restore_staged"),
            content = MainActivityLabels.restoreStagedOfflineMapsLabel,
        )
        // Check fills pendingUpdatePlan and the reminder flag. Apply stays disabled until a plan
        // is present and also gets the scope and the path state.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedButton(
                onClick = { scope.launch { loadUpdatePlanAndReminder(dataDir, pendingUpdatePlan, status, updateReminderDue) } },
                modifier = Modifier.testTag("tools_check_osm_updates"),
                content = MainActivityLabels.checkOsmUpdatesLabel,
            )
            OutlinedButton(
                onClick = { scope.launch { runOsmUpdate(dataDir, scope, pendingUpdatePlan, status, path, context) } },
                enabled = pendingUpdatePlan.value != null,
                modifier = Modifier.testTag("tools_apply_osm_update"),
                content = MainActivityLabels.applyOsmUpdateLabel,
            )
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.tools_weekly_update_reminder), modifier = Modifier.weight(1f))
            Switch(
                checked = weeklyReminder.value,
                onCheckedChange = { onWeeklyReminder(it) },
                modifier = Modifier.testTag("tools_weekly_reminder"),
            )
        }
        // Shown only after a check has reported the weekly reminder as due.
        if (updateReminderDue.value) {
            Text(stringResource(R.string.ui_weekly_osm_update_check_is_due_opt_in_reminder_nothing_was_d))
        }
        MwmMapsSection()
        GpxImportButton()
        Text(text = stringResource(R.string.tools_debug_gps), style = MaterialTheme.typography.titleSmall)
        Text(text = stringResource(R.string.tools_debug_gps_hint), style = MaterialTheme.typography.bodySmall)
        // A GPS reading of exactly 0,0 counts as no fix; the camera centre is then used, but only
        // when both of its coordinates are set. With neither available, the click does nothing.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Hold pins the puck where it is now (the map's centre while there is no fix yet).
            OutlinedButton(
                onClick = {
                    val m = mapState.value
                    val at =
                        if (m.gpsLat != 0.0 || m.gpsLon != 0.0) m.gpsLat to m.gpsLon
                        else m.cameraLat?.let { lat -> m.cameraLon?.let { lon -> lat to lon } }
                    if (at != null) {
                        NaviMapTestHooks.holdDebugGps(at.first, at.second)
                        debugGpsHeld.value = "%.5f, %.5f".format(Locale.US, at.first, at.second)
                    }
                },
                modifier = Modifier.testTag("tools_debug_gps_hold"),
                content = MainActivityLabels.debugGpsHoldButtonLabel,
            )
            // Drops the injected position and hides the held line.
            OutlinedButton(
                onClick = {
                    NaviMapTestHooks.clearDebugGpsInject()
                    debugGpsHeld.value = null
                },
                modifier = Modifier.testTag("tools_debug_gps_clear"),
                content = MainActivityLabels.debugGpsClearLabel,
            )
        }
        debugGpsHeld.value?.let { Text(it, modifier = Modifier.testTag("tools_debug_gps_held")) }
        Text(text = stringResource(R.string.tools_diagnostics), style = MaterialTheme.typography.titleSmall)
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.tools_diagnostic_logging), modifier = Modifier.weight(1f))
            Switch(
                checked = diagnosticLogging.value,
                onCheckedChange = { onDiagnosticLogging(it) },
                modifier = Modifier.testTag("tools_diagnostic_logging"),
            )
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.tools_location_diag_overlay), modifier = Modifier.weight(1f))
            // The overlay switch shows the screen's own showLocationDiagOverlay state, so the
            // overlay's visibility is owned outside this panel.
            Switch(
                checked = showLocationDiagOverlay.value,
                onCheckedChange = { onDiagOverlay(it) },
                modifier = Modifier.testTag("tools_location_diag_overlay"),
            )
        }
        // Export shares the newest location log (JSONL) through the app's file provider.
        OutlinedButton(
            onClick = {
                val log = LocationDiagnostics.newestSession(context)
                if (log == null) {
                    // With no session log, the chooser is never opened and only the status line
                    // explains why.
                    status.value = "No diagnostic log yet: turn on diagnostic logging first."
                } else {
                    runCatching {
                        // The authority must match a FileProvider declared for this package, and
                        // the file must lie under one of its configured paths; otherwise
                        // getUriForFile throws and the fallback below runs.
                        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", log)
                        val send =
                            Intent(Intent.ACTION_SEND)
                                .setType("text/plain")
                                .putExtra(Intent.EXTRA_STREAM, uri)
                                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        // FLAG_ACTIVITY_NEW_TASK lets the chooser start from a context that is not
                        // an Activity. The chooser title is the log's file name.
                        context.startActivity(Intent.createChooser(send, log.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    }.onFailure { e ->
                        Log.w("ToolsPanel", "diagnostic log export failed", e)
                        // When sharing fails, the status line shows the log's absolute path
                        // instead.
                        status.value = "Diagnostic log: ${log.absolutePath}"
                    }
                }
            },
            modifier = Modifier.testTag("tools_export_diagnostic_log"),
            content = MainActivityLabels.exportDiagnosticLogLabel,
        )
        // Save and Close run the handlers remembered above; closing does not save the planet URL.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(
                onClick = { onSave() },
                modifier = Modifier.testTag("tools_save"),
                content = MainActivityLabels.toolsSaveLabel,
            )
            TextButton(
                onClick = { onClose() },
                modifier = Modifier.testTag("tools_close"),
                content = MainActivityLabels.toolsCloseLabel,
            )
        }
        // The plugins section comes after Save and Close and gets the same map state and status
        // line.
        ToolsPluginsSection(mapState, status)
    }
}
