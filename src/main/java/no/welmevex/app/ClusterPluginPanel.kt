/*
 * Renders a Compose settings panel for the cluster plugin. It reads state by collecting
 * ClusterPluginRuntime.ui, and it writes changes back through ClusterPluginRuntime setters
 * launched on the IO dispatcher. The panel never changes ui itself, so the switch, the sink line
 * and the status lines update only when the runtime emits new state. The host and port text fields
 * hold local drafts, and nothing reaches the runtime until the save button sends both endpoints in
 * one call. Everything below the purpose text is shown only while the plugin is enabled.
 */
package no.welmevex.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import uniffi.navi.ClusterSinkKindFfi

/**
 * Gives fixed English labels for each sink kind instead of string resources. The when has no else
 * branch, so adding an enum constant stops compilation until it gets a label here.
 */
private fun sinkLabel(kind: ClusterSinkKindFfi): String =
    when (kind) {
        ClusterSinkKindFfi.LOG -> "Log sink (debug)"
        ClusterSinkKindFfi.USB_NDJSON -> "USB accessory NDJSON"
        ClusterSinkKindFfi.KUKSA -> "Kuksa / VSS TCP bridge"
        ClusterSinkKindFfi.JSON_UDP -> "JSON UDP"
    }

/**
 * Steps to the next kind in declaration order and wraps the last back to the first. With the four
 * kinds, ordinal 3 gives (3 + 1) % 4 = 0, which is LOG.
 */
private fun nextSink(kind: ClusterSinkKindFfi): ClusterSinkKindFfi {
    val all = ClusterSinkKindFfi.values()
    return all[(kind.ordinal + 1) % all.size]
}

@Composable
fun ClusterPluginPanel(modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val ui by ClusterPluginRuntime.ui.collectAsState()
    val scope = rememberCoroutineScope()
    // Each draft is remembered with the runtime value as its key. When the runtime emits a
    // different value, the draft restarts from it and any unsaved edit is discarded. Port drafts
    // are kept as text so the field can hold empty or partial input.
    var hostDraft by remember(ui.jsonUdpHost) { mutableStateOf(ui.jsonUdpHost) }
    var portDraft by remember(ui.jsonUdpPort) { mutableStateOf(ui.jsonUdpPort.toString()) }
    var kuksaHostDraft by remember(ui.kuksaHost) { mutableStateOf(ui.kuksaHost) }
    var kuksaPortDraft by remember(ui.kuksaPort) { mutableStateOf(ui.kuksaPort.toString()) }

    Column(
        modifier = modifier
            .fillMaxWidth()
            .testTag("cluster_plugin_section"),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(stringResource(R.string.cluster_plugin_toggle_label))
            // The checked state comes from ui.enabled, not local state, so the switch moves only
            // after the runtime publishes the change.
            Switch(
                checked = ui.enabled,
                onCheckedChange = { enabled ->
                    scope.launch(Dispatchers.IO) {
                        ClusterPluginRuntime.setEnabled(context, enabled)
                    }
                },
                modifier = Modifier.testTag("toggle_cluster_plugin"),
            )
        }
        Text(
            stringResource(R.string.cluster_plugin_purpose),
            modifier = Modifier.testTag("cluster_purpose"),
            style = MaterialTheme.typography.bodySmall,
        )
        if (ui.enabled) {
            Text(
                "${stringResource(R.string.cluster_sink_label)}: ${sinkLabel(ui.sinkKind)}",
                modifier = Modifier.testTag("cluster_sink_field"),
                style = MaterialTheme.typography.bodySmall,
            )
            // The next kind is computed from ui.sinkKind at click time. Two clicks before the
            // runtime updates both request the same kind.
            OutlinedButton(
                onClick = {
                    val next = nextSink(ui.sinkKind)
                    scope.launch(Dispatchers.IO) {
                        ClusterPluginRuntime.setSinkKind(context, next)
                    }
                },
                modifier = Modifier.testTag("cluster_sink_cycle"),
            ) {
                Text("${stringResource(R.string.cluster_sink_label)}: ${stringResource(R.string.cluster_sink_cycle)}")
            }
            OutlinedTextField(
                value = hostDraft,
                onValueChange = { hostDraft = it },
                label = { Text(stringResource(R.string.cluster_json_udp_host)) },
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("cluster_udp_host"),
                singleLine = true,
            )
            OutlinedTextField(
                value = portDraft,
                onValueChange = { portDraft = it.filter(Char::isDigit).take(5) },
                label = { Text(stringResource(R.string.cluster_json_udp_port)) },
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("cluster_udp_port"),
                singleLine = true,
            )
            OutlinedTextField(
                value = kuksaHostDraft,
                onValueChange = { kuksaHostDraft = it },
                label = { Text(stringResource(R.string.cluster_kuksa_host)) },
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("cluster_kuksa_host"),
                singleLine = true,
            )
            OutlinedTextField(
                value = kuksaPortDraft,
                onValueChange = { kuksaPortDraft = it.filter(Char::isDigit).take(5) },
                label = { Text(stringResource(R.string.cluster_kuksa_port)) },
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("cluster_kuksa_port"),
                singleLine = true,
            )
            // Builds both endpoints from the drafts. An empty port draft falls back to 8765 for
            // UDP and 55556 for Kuksa. Parsed ports are clamped to 1..65535, so "99999" saves as
            // 65535 and "0" saves as 1. A host that is blank after trimming becomes 127.0.0.1.
            OutlinedButton(
                onClick = {
                    val port = portDraft.toIntOrNull() ?: 8765
                    val kport = kuksaPortDraft.toIntOrNull() ?: 55556
                    scope.launch(Dispatchers.IO) {
                        ClusterPluginRuntime.setEndpoints(
                            context,
                            hostDraft.trim().ifEmpty { "127.0.0.1" },
                            port.coerceIn(1, 65535),
                            kuksaHostDraft.trim().ifEmpty { "127.0.0.1" },
                            kport.coerceIn(1, 65535),
                        )
                    }
                },
                modifier = Modifier.testTag("cluster_save_endpoints"),
            ) {
                Text(stringResource(R.string.cluster_save_endpoints))
            }
            // Each optional status line is drawn only when the runtime supplies a non-null value
            // for it.
            ui.usbStatus?.let { line ->
                Text(
                    line,
                    modifier = Modifier.testTag("cluster_usb_status"),
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            ui.message?.let { msg ->
                Text(
                    msg,
                    modifier = Modifier.testTag("cluster_message"),
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // The preview text is shown unchanged after a hard-coded English prefix.
            ui.lastPublishPreview?.let { preview ->
                Text(
                    "Last publish: $preview",
                    modifier = Modifier.testTag("cluster_last_publish"),
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}
