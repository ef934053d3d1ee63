/*
 * Shows the IMU plugin section: a switch that turns the plugin on or off and, while it is on, a
 * live readout with Calibrate and Reset buttons. The panel reads its state from the controller's
 * state flow, so each new state value redraws it. User actions run on the IO dispatcher in a scope
 * tied to the composition, which keeps them off the main thread and cancels them if the panel
 * leaves the screen. The private readout block shows a waiting message until the first readout
 * arrives.
 */
package no.welmevex.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * By default this uses the shared runtime controller and runtime toggle. Callers can pass their
 * own controller and enable callback instead.
 */
@Composable
fun ImuPluginPanel(
    modifier: Modifier = Modifier,
    controller: ImuPluginController = ImuPluginRuntime.controller,
    onEnabledChange: (Boolean) -> Unit = { enabled -> ImuPluginRuntime.setEnabled(enabled) },
) {
    // Reading through the delegate means each new value from the controller recomposes this panel.
    val state by controller.state.collectAsState()
    // The scope is cancelled when the panel leaves composition, and any work still running from a
    // tap is cancelled with it.
    val scope = rememberCoroutineScope()

    Column(
        modifier = modifier
            .fillMaxWidth()
            .testTag("imu_plugin_section"),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(text = stringResource(R.string.imu_panel_title))
            // The checked value comes only from the controller state, so the switch stays where it
            // is until the callback's change shows up in a new state.
            Switch(
                checked = state.enabled,
                onCheckedChange = { enabled ->
                    scope.launch(Dispatchers.IO) { onEnabledChange(enabled) }
                },
                modifier = Modifier.testTag("toggle_imu_plugin"),
            )
        }

        Text(
            text = "For a phone or tablet mounted in a vehicle: shows pitch, tilt and compass heading.",
            modifier = Modifier.testTag("imu_purpose"),
            style = MaterialTheme.typography.bodySmall,
        )

        // While the plugin is disabled, only the title, the switch and the purpose text are shown.
        if (state.enabled) {
            state.statusMessage?.let { message ->
                Text(
                    text = message,
                    modifier = Modifier.testTag("imu_message"),
                    style = MaterialTheme.typography.bodySmall,
                )
            }

            ImuReadoutBlock(readout = state.readout)

            Text(
                text = "Find a level concrete surface, like the floor of your garage, then tap Calibrate. The unit will then use the current values as level.",
                modifier = Modifier.testTag("imu_calibration_instruction"),
                style = MaterialTheme.typography.bodySmall,
            )

            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Both buttons stay disabled while the readout is null, so calibrate and reset
                // cannot run before any sensor data exists.
                Button(
                    onClick = { scope.launch(Dispatchers.IO) { controller.calibrate() } },
                    modifier = Modifier.testTag("btn_imu_calibrate"),
                    enabled = state.readout != null,
                    content = { Text("Calibrate") },
                )
                OutlinedButton(
                    onClick = { scope.launch(Dispatchers.IO) { controller.reset() } },
                    modifier = Modifier.testTag("btn_imu_reset"),
                    enabled = state.readout != null,
                    content = { Text("Reset") },
                )
            }
        }
    }
}

@Composable
private fun ImuReadoutBlock(readout: ImuReadout?) {
    // A null readout means no sensor data has arrived yet. The early return skips the status,
    // date, values and sensor rows.
    if (readout == null) {
        Text(
            text = stringResource(R.string.ui_waiting_for_sensor_data),
            modifier = Modifier.testTag("imu_status"),
            style = MaterialTheme.typography.bodySmall,
        )
        return
    }

    Text(
        text = readout.statusText,
        modifier = Modifier.testTag("imu_status"),
    )

    // A null calibration date is shown as "not calibrated".
    Text(
        text = "Calibration date: ${readout.calibratedDate ?: "not calibrated"}",
        modifier = Modifier.testTag("imu_calibration_date"),
        style = MaterialTheme.typography.bodySmall,
    )

    readout.noticeText?.let { notice ->
        Text(
            text = notice,
            modifier = Modifier.testTag("imu_notice"),
            style = MaterialTheme.typography.bodySmall,
        )
    }

    // NO_SENSOR has no level data to show.
    if (readout.status != ImuStatus.NO_SENSOR) {
        // All four values go on one line, separated by two spaces.
        Text(
            text = "Pitch ${formatImuDegrees(readout.pitchDeg)}  " +
                "Roll ${formatImuDegrees(readout.rollDeg)}  " +
                "Tilt ${formatImuDegrees(readout.tiltDeg)}  " +
                "Heading ${formatImuHeading(readout.headingDeg)}",
            modifier = Modifier.testTag("imu_values"),
        )
    }

    val sensorNames = readout.sensors.labels()
    // An empty label list becomes "Sensors: none". Two labels a and b give "Sensors: a, b".
    val sensorText = "Sensors: ${sensorNames.ifEmpty { listOf("none") }.joinToString(", ")}"
    Text(
        text = sensorText,
        modifier = Modifier.testTag("imu_sensors"),
        style = MaterialTheme.typography.bodySmall,
    )

}
