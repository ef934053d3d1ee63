/*
 * Renders the CAT control sheet in Compose and derives its labels, chip selections and repeater
 * lists from the JSON strings held in CatUiState. The top-level helpers parse the status and
 * nearby-repeater JSON, match rig presets against the connected model name, decide whether the
 * Benshi RFCOMM link counts as live, and pick chip colours. CatStatusSheet calls these helpers on
 * each recomposition. It reports every user action through a callback without changing anything
 * itself, so each field and chip only changes once the caller writes the new value back into the
 * state it passes in.
 */
package no.welmevex.app

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SelectableChipColors
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import no.welmevex.app.cat.CatRigModelPreset
import no.welmevex.app.cat.CatSerialLoopbackBridge
import no.welmevex.app.cat.catRigModelLabel
import no.welmevex.app.cat.catRigModelPresets
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale

/** Link ids reported in the status JSON; not user-facing copy. */
const val CAT_LINK_BENSHI_LAB = "benshi_lab"
/**
 * catBenshiRfcommLive compares the status `link` against this value exactly and case-sensitively,
 * so any other spelling is not treated as a live radio link.
 */
const val CAT_LINK_BENSHI_RFCOMM = "benshi_rfcomm"

/**
 * Fully opaque green used for the selected container of a chip whose connection is confirmed;
 * white label text is paired with it.
 */
private val CatConnectedChipGreen = Color(0xFF2E7D32)
/**
 * The same green at 30% alpha, used as the container of an unselected chip while the connection is
 * confirmed.
 */
private val CatConnectedChipGreenMuted = CatConnectedChipGreen.copy(alpha = 0.3f)

/** Reads the `program_failure` object from the status JSON; null when absent or unparsable. */
internal fun catProgramFailure(statusJson: String): CatProgramFailure? {
    // Any malformed JSON throws inside runCatching and the function yields null instead of
    // propagating. Missing numeric keys fall back to zero through optLong/optInt. A missing
    // `freq_mhz` becomes NaN and formats as "NaN". A present one is padded to four decimals, for
    // example 145.6 becomes "145.6000".
    return runCatching {
        // When there is no `program_failure` object, only the lambda returns null, and getOrNull
        // passes that null through as "no failure".
        val o = JSONObject(statusJson).optJSONObject("program_failure") ?: return@runCatching null
        CatProgramFailure(
            seq = o.optLong("seq"),
            callsign = o.optString("callsign"),
            freqText = String.format(Locale.US, "%.4f", o.optDouble("freq_mhz")),
            attempts = o.optInt("attempts"),
        )
    }.getOrNull()
}

/**
 * Fills the failure string with arguments in the order callsign, formatted frequency, attempts.
 * This is the same order the sheet uses when it shows the failure inline.
 */
internal fun catProgramFailureText(context: Context, failure: CatProgramFailure): String =
    context.getString(
        R.string.cat_vfo_program_failed,
        failure.callsign,
        failure.freqText,
        failure.attempts,
    )

/** Whether [preset] matches the model name reported by the connected rig. */
fun catPresetMatchesConnectedModel(preset: CatRigModelPreset, connectedModelName: String): Boolean {
    // Surrounding whitespace is trimmed before matching. A blank name never matches any preset, so
    // callers fall back to the user's own selection.
    val name = connectedModelName.trim()
    if (name.isEmpty()) return false
    // Preset model 1 is matched by the reported name "Dummy" in any case, whatever the preset's
    // display name is.
    if (preset.model == 1 && name.equals("Dummy", ignoreCase = true)) return true
    // The whole reported name must appear inside the preset name, not the other way round. For
    // example, "IC-705" matches a preset named "Icom IC-705".
    if (preset.name.contains(name, ignoreCase = true)) return true
    // Otherwise the name is split on whitespace and slashes, tokens shorter than three characters
    // are dropped, and one contained token is enough. For example, "Yaesu FT-991A/FT-991" gives
    // "Yaesu", "FT-991A" and "FT-991", and any of them inside the preset name matches.
    return name
        .split(Regex("[\\s/]+"))
        .filter { it.length >= 3 }
        .any { token -> preset.name.contains(token, ignoreCase = true) }
}

/**
 * Benshi RFCOMM control enabled: live only when connected over the RFCOMM link.
 * The demo link does not count as a radio connection.
 */
fun catBenshiRfcommLive(connected: Boolean, link: String): Boolean =
    connected && link == CAT_LINK_BENSHI_RFCOMM

/** Green chip colours when [connectedSuccess], theme colours otherwise. */
@Composable
fun catConnectedSuccessChipColors(connectedSuccess: Boolean): SelectableChipColors =
    FilterChipDefaults.filterChipColors(
        containerColor = if (connectedSuccess) CatConnectedChipGreenMuted else MaterialTheme.colorScheme.surfaceContainerHighest,
        labelColor = MaterialTheme.colorScheme.onSurface,
        selectedContainerColor = if (connectedSuccess) CatConnectedChipGreen else MaterialTheme.colorScheme.secondaryContainer,
        selectedLabelColor = if (connectedSuccess) Color.White else MaterialTheme.colorScheme.onSecondaryContainer,
    )

/** Network chips derived from nearby repeater JSON, nearest first. */
fun networkNamesFromNearby(json: String): List<CatNetworkChip> {
    // Input that is not a JSON array yields no chips rather than an error.
    val arr = runCatching { JSONArray(json) }.getOrNull() ?: return emptyList()
    // Both maps are keyed by the trimmed network id. `nearest` keeps the smallest accepted
    // distance and `counts` keeps how many accepted repeaters belong to each network.
    val nearest = mutableMapOf<String, Double>()
    val counts = mutableMapOf<String, Int>()
    for (i in 0 until arr.length()) {
        val o = arr.optJSONObject(i) ?: continue
        // A missing `position_accurate` key counts as accurate. Only an explicit false drops the
        // entry.
        if (!o.optBoolean("position_accurate", true)) continue
        if (o.optBoolean("exclude_recommended", false)) continue
        val network = o.optString("network_id").trim()
        // Blank ids and the literal text "null" are skipped, so they never become a chip.
        if (network.isEmpty() || network.equals("null", ignoreCase = true)) continue
        // A missing or non-numeric distance reads as NaN and is dropped. Entries beyond 150 km are
        // also dropped, and exactly 150.0 is kept.
        val distance = o.optDouble("distance_km", Double.NaN)
        if (!distance.isFinite() || distance > 150.0) continue
        val modulation = o.optString("modulation")
        // Entries whose modulation contains any of these digital or packet labels, anywhere and in
        // any case, never add to a network's count or distance.
        if (modulation.contains("DMR", ignoreCase = true) ||
            modulation.contains("DSTAR", ignoreCase = true) ||
            modulation.contains("D-STAR", ignoreCase = true) ||
            modulation.contains("C4FM", ignoreCase = true) ||
            modulation.contains("APRS", ignoreCase = true)
        ) continue
        // Example: entries A at 10 km, A at 4 km and B at 7 km give counts A=2 and B=1, with
        // nearest A=4.0 and B=7.0.
        counts[network] = (counts[network] ?: 0) + 1
        val prev = nearest[network]
        if (prev == null || distance < prev) nearest[network] = distance
    }
    // Every key comes from `counts`, so both fallbacks are defensive. The chips are sorted by
    // ascending nearest distance. sortedBy is stable, so ties keep the order in which each network
    // first appeared in the array.
    return counts.keys.map { name ->
        CatNetworkChip(name, counts[name] ?: 0, nearest[name] ?: 0.0)
    }.sortedBy { it.nearestKm }
}

/**
 * Builds one display line per nearby repeater for the sheet. Blank input is treated as an empty
 * array, and any exception discards the whole list rather than a single entry.
 */
private fun parseNearby(json: String): List<String> {
    return runCatching {
        val arr = JSONArray(if (json.isBlank()) "[]" else json)
        buildList {
            for (i in 0 until arr.length()) {
                val o = arr.optJSONObject(i) ?: continue
                val call = o.optString("callsign")
                val freq = o.optDouble("freq_out_mhz", Double.NaN)
                val km = o.optDouble("distance_km", Double.NaN)
                val mod = o.optString("modulation")
                val source = o.optString("source")
                // A blank attribution or the literal "null" counts as no attribution, so no dash
                // suffix is added.
                val attribution = o.optString("attribution").takeIf { it.isNotBlank() && it != "null" }
                val excluded = o.optBoolean("exclude_recommended", false)
                // This flag is the inverse of `position_accurate`, which defaults to true, so only
                // an explicit false marks the entry as manual-only.
                val manualOnly = !o.optBoolean("position_accurate", true)
                // A missing value shows as "?". Otherwise the distance gets one decimal and the
                // frequency three, for example 12.345 becomes "12.3 km" and 145.6 becomes
                // "145.600".
                val dist = if (!km.isFinite()) "?" else "${"%.1f".format(Locale.US, km)} km"
                val f = if (!freq.isFinite()) "?" else "%.3f".format(Locale.US, freq)
                val access = o.optString("access")
                val relocated = o.optBoolean("relocated", false)
                val relocationNote = o.optString("relocation_note")
                val restrictions = buildList {
                    if (excluded) add("excluded")
                    if (manualOnly) add("manual-only (no position)")
                    // Here DMR must equal the whole modulation text, unlike the substring filter
                    // that builds the network chips.
                    if (mod.equals("DMR", ignoreCase = true)) add("DMR info-only")
                    // Either "toneburst" or "1750" anywhere in the access text, in any case, tags
                    // the line as needing a 1750 Hz burst.
                    if (access.contains("toneburst", ignoreCase = true) || access.contains("1750", ignoreCase = true)) {
                        add("1750 Hz burst")
                    }
                    // The relocation note is shown only when the relocated flag is set and the
                    // note has real content.
                    if (relocated && relocationNote.isNotBlank() && relocationNote != "null") {
                        add(relocationNote)
                    }
                }.joinToString(", ")
                // The list holds at most one element, so joining it yields either " — attribution"
                // or an empty string.
                val suffixParts = listOfNotNull(attribution?.let { " — $it" })
                val sourceSuffix = if (source.isNotBlank()) " [$source]" else ""
                val restrictionSuffix = if (restrictions.isNotEmpty()) " ($restrictions)" else ""
                // Example output: "CALL  145.600 MHz  FM  12.3 km [src] (excluded, 1750 Hz burst)
                // — note". The suffixes appear in that order, and each one is left out when it is
                // empty.
                add("$call  $f MHz  $mod  $dist$sourceSuffix$restrictionSuffix${suffixParts.joinToString(" ")}")
            }
        }
    }.getOrDefault(emptyList())
}

/**
 * The sheet is stateless. Every field and chip reads CatUiState, and every edit only calls a
 * callback. The status values below are parsed again on each recomposition, and malformed status
 * JSON shows as disconnected with no model, link or followed network.
 */
@Composable
fun CatStatusSheet(
    state: CatUiState,
    onHostChange: (String) -> Unit,
    onPortChange: (String) -> Unit,
    onRigModelChange: (Int) -> Unit,
    onBaudRateChange: (Int) -> Unit,
    onBackendChange: (String) -> Unit,
    onScratchChannelChange: (Int) -> Unit,
    onBenshiDeviceSelect: (String) -> Unit,
    onBenshiRefreshDevices: () -> Unit,
    onDemoModeDeveloperChange: (Boolean) -> Unit,
    onFollowNetworkChange: (String) -> Unit,
    onFollowNetworkDraft: (String) -> Unit = {},
    onConnect: () -> Unit,
    onDisconnect: () -> Unit,
    onRefresh: () -> Unit,
    onFollowEnable: () -> Unit,
    onFollowDisable: () -> Unit,
    onUpdateRepeaters: () -> Unit,
    onConsensusRelocationChange: (Boolean) -> Unit,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
    updateRepeatersBusy: Boolean = false,
) {
    // Each value parses statusJson separately. If parsing fails, only that value drops to its
    // default (false or an empty string), and rendering continues.
    val connected = runCatching { JSONObject(state.statusJson).optBoolean("connected") }.getOrDefault(false)
    val model = runCatching { JSONObject(state.statusJson).optString("model") }.getOrDefault("")
    val followNetwork = runCatching { JSONObject(state.statusJson).optString("follow_network_id") }.getOrDefault("")
    val link = runCatching { JSONObject(state.statusJson).optString("link") }.getOrDefault("")
    // Parsed once per recomposition. A parse failure yields an empty list and therefore the "none
    // yet" hint further down.
    val nearby = parseNearby(state.nearbyJson)
    val hamlibPresets = catRigModelPresets()
    return Surface(
        modifier = modifier
            .fillMaxWidth()
            .testTag("cat_status_sheet"),
        tonalElevation = 8.dp,
        shadowElevation = 8.dp,
    ) {
        // Scrolling is needed because the sheet stacks more sections than fit on a small screen.
        // The 8 dp spacing applies between all children.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(stringResource(id = R.string.cat_plugin_toggle_label), style = MaterialTheme.typography.titleMedium)
            Text(
                stringResource(id = R.string.cat_licence_listen_only),
                modifier = Modifier.testTag("cat_licence_listen_only"),
                style = MaterialTheme.typography.bodySmall,
            )
            Text(
                stringResource(id = R.string.ui_a_1750_hz_burst_repeater_is_tuned_with_ctcss_and_dcs_off_nav),
                modifier = Modifier.testTag("cat_toneburst_note"),
                style = MaterialTheme.typography.bodySmall,
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                // weight(1f) lets the text column take the remaining width, so the switch stays at
                // the end even when the text wraps.
                Column(modifier = Modifier.weight(1f)) {
                    Text(stringResource(id = R.string.cat_consensus_relocation))
                    Text(
                        stringResource(id = R.string.ui_off_by_default_uses_agreeing_radioid_and_file_positions_only),
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                Switch(
                    checked = state.consensusRelocation,
                    onCheckedChange = onConsensusRelocationChange,
                    modifier = Modifier.testTag("cat_consensus_relocation"),
                )
            }
            Text(
                stringResource(id = R.string.ui_receive_only_programming_navi_never_transmits_no_ptt),
                style = MaterialTheme.typography.bodySmall,
            )
            Text(
                stringResource(id = R.string.ui_copy_repeaterbook_kml_kmz_exports_into_this_folder_networked),
                style = MaterialTheme.typography.bodySmall,
            )
            // Lets the user select and copy the drop folder path. A fixed app-data path is shown
            // whenever the state path is blank.
            SelectionContainer {
                Text(
                    text = state.repeaterDropPath.ifBlank { "Android/data/no.welmevex.app/files/repeater-data" },
                    modifier = Modifier.testTag("cat_repeater_drop_path"),
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // Disabled while an update is running, so a second tap cannot start another update.
            OutlinedButton(
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("cat_update_repeaters"),
                enabled = !updateRepeatersBusy,
                onClick = onUpdateRepeaters,
            ) {
                Text(stringResource(id = R.string.cat_update_repeaters))
            }
            Text(
                stringResource(id = R.string.cat_update_repeaters_hint),
                style = MaterialTheme.typography.bodySmall,
            )
            Text(stringResource(id = R.string.cat_repeater_network), style = MaterialTheme.typography.titleSmall)
            // Shown only when the caller sets a non-blank notice. Otherwise no space is taken.
            if (state.networkNotice.isNotBlank()) {
                Text(
                    text = state.networkNotice,
                    modifier = Modifier.testTag("cat_network_notice"),
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // Selection compares the single networkChoice string, which holds either one of the
            // sentinels "auto", "standalone" or "off", or a network name from networkNames.
            FlowRow(
                modifier = Modifier.testTag("cat_network_choices"),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                FilterChip(
                    selected = state.networkChoice == "auto",
                    onClick = { onFollowNetworkChange("auto") },
                    label = { Text(stringResource(id = R.string.cat_nearest_network_auto)) },
                    modifier = Modifier.testTag("cat_network_auto"),
                )
                // Label example: a chip with 3 members and a nearest distance of 4.6 km reads
                // "NAME (3, 5 km)", because "%.0f" rounds to whole kilometres.
                state.networkNames.forEach { chip ->
                    FilterChip(
                        selected = state.networkChoice == chip.name,
                        onClick = { onFollowNetworkChange(chip.name) },
                        label = {
                            Text("${chip.name} (${chip.members}, ${"%.0f".format(Locale.US, chip.nearestKm)} km)")
                        },
                    )
                }
                FilterChip(
                    selected = state.networkChoice == "standalone",
                    onClick = { onFollowNetworkChange("standalone") },
                    label = { Text(stringResource(id = R.string.cat_standalone_nearest)) },
                    modifier = Modifier.testTag("cat_network_standalone"),
                )
                FilterChip(
                    selected = state.networkChoice == "off",
                    onClick = { onFollowNetworkChange("off") },
                    label = { Text(stringResource(id = R.string.cat_off_manual)) },
                    modifier = Modifier.testTag("cat_network_off"),
                )
            }
            // The RFCOMM check comes first, so a live radio link always gets the radio label. A
            // connected demo link gets the demo string with the model. Any other connection reads
            // "Connected", plus the model when one is reported.
            val benshiRfcommLive = catBenshiRfcommLive(connected, link)
            val connectionLabel = when {
                benshiRfcommLive -> stringResource(id = R.string.cat_link_benshi_radio)
                connected -> when (link) {
                    CAT_LINK_BENSHI_LAB -> stringResource(id = R.string.cat_link_benshi_demo, model)
                    else -> "Connected" + if (model.isNotBlank()) " ($model)" else ""
                }
                else -> "Disconnected"
            }
            // Green marks the live RFCOMM radio, and error colours flag the demo link as not being
            // a radio. Every other state, including a plain connection, uses neutral surface
            // colours.
            val connectionColors = when {
                benshiRfcommLive -> catConnectedSuccessChipColors(true)
                connected && link == CAT_LINK_BENSHI_LAB -> FilterChipDefaults.filterChipColors(
                    selectedContainerColor = MaterialTheme.colorScheme.errorContainer,
                    selectedLabelColor = MaterialTheme.colorScheme.error,
                )
                else -> FilterChipDefaults.filterChipColors(
                    containerColor = MaterialTheme.colorScheme.surfaceContainerHighest,
                    labelColor = MaterialTheme.colorScheme.onSurfaceVariant,
                    selectedContainerColor = MaterialTheme.colorScheme.surfaceContainerHighest,
                    selectedLabelColor = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // The chip only shows status. Its click does nothing, and its selected state mirrors
            // the parsed `connected` flag.
            FilterChip(
                selected = connected,
                onClick = {},
                label = { Text(connectionLabel) },
                modifier = Modifier.testTag("cat_connection_label"),
                colors = connectionColors,
            )
            // Rig model and baud are relevant only to the hamlib backend, so the summary is hidden
            // for others.
            if (state.backend == "hamlib") {
                Text(
                    modifier = Modifier.testTag("cat_radio_baud_summary"),
                    text = "Radio: " + catRigModelLabel(state.rigModel) + "  |  Baud: " + state.baudRate,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            if (followNetwork.isNotBlank()) {
                Text(stringResource(id = R.string.network_follow, followNetwork), style = MaterialTheme.typography.bodySmall)
            }
            // statusJson is parsed again for the failure object. The text appears in the error
            // colour only while the status still carries a `program_failure`.
            catProgramFailure(state.statusJson)?.let { failure ->
                Text(
                    text = stringResource(
                        id = R.string.cat_vfo_program_failed,
                        failure.callsign,
                        failure.freqText,
                        failure.attempts,
                    ),
                    modifier = Modifier.testTag("cat_vfo_program_failed"),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.error,
                )
            }
            Text(stringResource(id = R.string.cat_backend), style = MaterialTheme.typography.titleSmall)
            Text(
                stringResource(id = R.string.ui_plugin_controls_vfo_1_only_vfo_2_is_left_to_the_user),
                modifier = Modifier.testTag("cat_vfo1_only_note"),
                style = MaterialTheme.typography.bodySmall,
            )
            FlowRow(
                modifier = Modifier.testTag("cat_backend_presets"),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                FilterChip(
                    selected = state.backend == "hamlib",
                    onClick = { onBackendChange("hamlib") },
                    label = { Text(stringResource(id = R.string.cat_backend_hamlib)) },
                    modifier = Modifier.testTag("cat_backend_hamlib"),
                )
                FilterChip(
                    selected = state.backend == "benshi",
                    onClick = { onBackendChange("benshi") },
                    label = { Text(stringResource(id = R.string.cat_backend_benshi)) },
                    modifier = Modifier.testTag("cat_backend_benshi"),
                )
            }
            // Example for the scratch channel: non-digits are stripped, so "3a00" becomes 300 and
            // is clamped to 255. Empty or unparsable input sends 0.
            if (state.backend == "benshi") {
                OutlinedTextField(
                    value = state.scratchChannel.toString(),
                    onValueChange = { raw ->
                        val n = raw.filter { it.isDigit() }.toIntOrNull()?.coerceIn(0, 255) ?: 0
                        onScratchChannelChange(n)
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("cat_scratch_channel_field"),
                    label = { Text(stringResource(id = R.string.cat_scratch_channel)) },
                    supportingText = { Text(stringResource(id = R.string.cat_scratch_channel_hint)) },
                    singleLine = true,
                )
                Text(stringResource(id = R.string.cat_benshi_radio_title), style = MaterialTheme.typography.titleSmall)
                // A developer demo warning appears in the Benshi section only while demo mode is
                // on.
                if (state.demoModeDeveloper) {
                    Text(
                        stringResource(id = R.string.cat_benshi_demo_note),
                        modifier = Modifier.testTag("cat_benshi_demo_note"),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.error,
                    )
                }
                // A caller notice replaces the "no paired devices" text. With devices present and
                // no notice, neither line is shown.
                if (state.benshiDevicesNotice.isNotBlank()) {
                    Text(
                        text = state.benshiDevicesNotice,
                        modifier = Modifier.testTag("cat_benshi_devices_notice"),
                        style = MaterialTheme.typography.bodySmall,
                    )
                } else if (state.benshiDevices.isEmpty()) {
                    Text(
                        stringResource(id = R.string.cat_benshi_no_paired),
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                FlowRow(
                    modifier = Modifier.testTag("cat_benshi_devices"),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    state.benshiDevices.forEach { dev ->
                        val selected = dev.address.equals(state.benshiAddress, ignoreCase = true)
                        // connectedChip can be true only when selected is true, so it changes just
                        // the colour and not the selection. The selected device turns green only
                        // while RFCOMM is live.
                        val connectedChip = benshiRfcommLive && selected
                        FilterChip(
                            selected = selected || connectedChip,
                            onClick = { onBenshiDeviceSelect(dev.address) },
                            label = { Text("${dev.name} (${dev.address})") },
                            modifier = Modifier.testTag("cat_benshi_device_${dev.address}"),
                            colors = catConnectedSuccessChipColors(connectedChip),
                        )
                    }
                }
                OutlinedButton(
                    modifier = Modifier.testTag("cat_benshi_refresh_devices"),
                    onClick = onBenshiRefreshDevices,
                ) {
                    Text(stringResource(id = R.string.cat_benshi_refresh_paired))
                }
            }
            Text(
                stringResource(id = R.string.ui_developer_test_only),
                modifier = Modifier.testTag("cat_demo_mode_section"),
                style = MaterialTheme.typography.titleSmall,
            )
            // Each tap sends the opposite of the current flag. The chip changes only after the
            // caller stores the new value.
            FilterChip(
                selected = state.demoModeDeveloper,
                onClick = { onDemoModeDeveloperChange(!state.demoModeDeveloper) },
                label = { Text(stringResource(id = R.string.cat_demo_mode)) },
                modifier = Modifier.testTag("cat_demo_mode_developer"),
            )
            Text(
                stringResource(id = R.string.ui_off_by_default_steps_network_follow_along_a_planned_corridor),
                style = MaterialTheme.typography.bodySmall,
            )
            // Host, port, model presets, model number and baud are all shown only for the hamlib
            // backend. The block closes after the baud chips.
            if (state.backend == "hamlib") {
            OutlinedTextField(
                value = state.host,
                onValueChange = onHostChange,
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("cat_host_field"),
                label = { Text(stringResource(id = R.string.cat_rigctld_host)) },
                singleLine = true,
            )
            OutlinedTextField(
                value = state.port,
                onValueChange = onPortChange,
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("cat_port_field"),
                label = { Text(stringResource(id = R.string.cat_port)) },
                singleLine = true,
            )
            Text(stringResource(id = R.string.cat_hamlib_model_title), style = MaterialTheme.typography.titleSmall)
            Text(
                stringResource(id = R.string.ui_tcp_path_remote_daemon_model_informational_onboard_ffi_usb_b),
                style = MaterialTheme.typography.bodySmall,
            )
            FlowRow(
                modifier = Modifier.testTag("cat_rig_model_presets"),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // Because && binds tighter than ||, catalogMatch is (connected and name matches)
                // or (connected, blank model and the user's pick). Example: connected with no
                // model reported leaves the matcher false, so the user's selected preset is the
                // one coloured green.
                hamlibPresets.forEach { preset ->
                    val userSelected = state.rigModel == preset.model
                    val catalogMatch = connected &&
                        catPresetMatchesConnectedModel(preset, model) ||
                        (connected && model.isBlank() && userSelected)
                    FilterChip(
                        selected = userSelected || catalogMatch,
                        onClick = { onRigModelChange(preset.model) },
                        label = { Text(preset.name) },
                        modifier = Modifier.testTag("cat_rig_model_${preset.model}"),
                        colors = catConnectedSuccessChipColors(catalogMatch),
                    )
                }
            }
            // Example: "0" becomes 1 through coerceAtLeast. A digit run too long for Int makes
            // toIntOrNull return null, so the current model is sent again.
            OutlinedTextField(
                value = state.rigModel.toString(),
                onValueChange = { raw ->
                    // Empty input falls back to model 2; unparsable input keeps the current model.
                    val value = raw.filter { it.isDigit() }.ifEmpty { "2" }.toIntOrNull()
                        ?.coerceAtLeast(1)
                        ?: state.rigModel
                    onRigModelChange(value)
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("cat_rig_model_field"),
                label = { Text(stringResource(id = R.string.cat_hamlib_model_number)) },
                supportingText = { Text(catRigModelLabel(state.rigModel)) },
                singleLine = true,
            )
            Text(stringResource(id = R.string.cat_serial_baud), style = MaterialTheme.typography.titleSmall)
            FlowRow(
                modifier = Modifier.testTag("cat_baud_presets"),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // Each rate is converted with toInt() both to compare with state.baudRate and to
                // report a change. The label and test tag use the rate's own text.
                CatSerialLoopbackBridge.BAUD_RATES.forEach { baud ->
                    FilterChip(
                        selected = state.baudRate == baud.toInt(),
                        onClick = { onBaudRateChange(baud.toInt()) },
                        label = { Text("$baud") },
                        modifier = Modifier.testTag("cat_baud_$baud"),
                    )
                }
            }
            }
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Only Connect is disabled while a Benshi connection is in progress. Disconnect
                // and Refresh always stay enabled.
                OutlinedButton(
                    enabled = !state.benshiConnecting,
                    onClick = onConnect,
                    modifier = Modifier.testTag("cat_btn_connect"),
                ) { Text(stringResource(id = R.string.action_connect)) }
                OutlinedButton(
                    onClick = onDisconnect,
                    modifier = Modifier.testTag("cat_btn_disconnect"),
                ) { Text(stringResource(id = R.string.action_disconnect)) }
                OutlinedButton(
                    onClick = onRefresh,
                    modifier = Modifier.testTag("cat_btn_refresh"),
                ) { Text(stringResource(id = R.string.action_refresh)) }
            }
            // The field shows state.followNetworkId. The draft callback defaults to a no-op, and
            // without a real handler typed text never appears in the field.
            OutlinedTextField(
                value = state.followNetworkId,
                onValueChange = onFollowNetworkDraft,
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("cat_follow_network_field"),
                label = { Text(stringResource(id = R.string.ui_network_id_e_g_la5mr)) },
                singleLine = true,
            )
            // These buttons pass no text. The follow callbacks must read the network id from
            // wherever the caller stored the draft.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                OutlinedButton(
                    onClick = onFollowEnable,
                    modifier = Modifier.testTag("cat_btn_follow_on"),
                ) { Text(stringResource(id = R.string.follow_on)) }
                OutlinedButton(
                    onClick = onFollowDisable,
                    modifier = Modifier.testTag("cat_btn_follow_off"),
                ) { Text(stringResource(id = R.string.follow_off)) }
            }
            Text(stringResource(id = R.string.ui_nearby_repeaters_150_km), style = MaterialTheme.typography.titleSmall)
            // The hint appears both when no repeaters are known and when the nearby JSON cannot be
            // parsed. Otherwise at most the first 12 lines are shown, in input order.
            if (nearby.isEmpty()) {
                Text(
                    stringResource(id = R.string.ui_none_in_the_onboard_db_yet_import_osm_csv_fixtures_or_wait_f),
                    style = MaterialTheme.typography.bodySmall,
                )
            } else {
                nearby.take(12).forEach { line ->
                    Text(line, style = MaterialTheme.typography.bodySmall)
                }
            }
            // The caller's latest message is shown only when it is non-blank.
            if (state.lastMessage.isNotBlank()) {
                Text(state.lastMessage, style = MaterialTheme.typography.bodySmall)
            }
            // The button label is fixed English text rather than a string resource. Tapping it
            // only calls onClose.
            TextButton(
                onClick = onClose,
                modifier = Modifier.testTag("cat_btn_close"),
            ) { Text("Close") }
        }
    }
}
