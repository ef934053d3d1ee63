package no.welmevex.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt

/**
 * The guidance HUD while a route is active, fed by [DriveGuidanceLoop]: the next maneuver with
 * its distance (once the turn preview appears, urgent within the last stretch), the street the
 * position is on, the ETA, the altitude, speed against the posted limit (red when over it), a
 * speed camera, a road sign or school ahead and the break line; a position dead reckoning
 * estimates is marked as such, and the look-ahead chip shows the POI ahead with its Dismiss; the
 * line of roadworks counts the DATEX events near the route.
 */
@Composable
fun NaviDriveHud(
    hud: DriveHudState,
    approach: ApproachGuidanceState?,
    cameraWarning: RoadSignWarningState,
    modifier: Modifier = Modifier,
    signWarning: RoadSignWarningState = RoadSignWarningState(),
    estimated: Boolean = false,
    poiAhead: String? = null,
    onDismissPoi: () -> Unit = {},
    datex: DatexHudState = DatexHudState(),
) {
    Surface(modifier = modifier.testTag("drive_hud"), shape = MaterialTheme.shapes.medium, tonalElevation = 3.dp) {
        Column(modifier = Modifier.padding(8.dp)) {
            if (approach != null && approach.active) {
                val urgent = approachUiPhase(approach) == ApproachUiPhase.Urgency
                Text(
                    text = stringResource(R.string.approach_next_maneuver_a11y, SnapChoiceFlow.formatDistance(approach.distanceM)) +
                        (approach.nextStreet?.let { ": $it" } ?: ""),
                    color = if (urgent) MaterialTheme.colorScheme.primary else Color.Unspecified,
                    modifier = Modifier.testTag("hud_next_maneuver"),
                )
            }
            if (estimated) {
                Text(text = stringResource(R.string.status_estimated_position_imu), modifier = Modifier.testTag("hud_estimated"))
            }
            hud.currentStreet?.let {
                Text(text = stringResource(R.string.hud_currently_on, it), modifier = Modifier.testTag("hud_street"))
            }
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                hud.tripEtaMinutes?.let {
                    Text(text = stringResource(R.string.hud_eta_minutes, it.roundToInt()), modifier = Modifier.testTag("hud_eta"))
                }
                hud.currentSpeedKmh?.let {
                    Text(
                        text = "${it.roundToInt()} km/h",
                        color = if (hud.overspeed) Color.Red else Color.Unspecified,
                        modifier = Modifier.testTag(if (hud.overspeed) "hud_overspeed" else "hud_speed"),
                    )
                }
                hud.currentSpeedLimitKmh?.let {
                    Text(text = "(${it.roundToInt()})", modifier = Modifier.testTag("hud_speed_limit"))
                }
                hud.altitudeM?.let { Text(text = "Alt. ${it.roundToInt()} m", modifier = Modifier.testTag("hud_altitude")) }
            }
            for ((warning, tag) in listOf(cameraWarning to "hud_camera_warning", signWarning to "hud_sign_warning")) {
                if (warning.active) {
                    Text(
                        text = "${warning.label} ${SnapChoiceFlow.formatDistance(warning.distanceM)}",
                        color = Color.Red,
                        modifier = Modifier.testTag(tag),
                    )
                }
            }
            poiAhead?.let {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(text = it, modifier = Modifier.testTag("poi_chip"))
                    TextButton(onClick = onDismissPoi, modifier = Modifier.testTag("poi_chip_dismiss")) {
                        Text(stringResource(R.string.action_dismiss))
                    }
                }
            }
            if (datex.overlayEnabled && datex.activeCount > 0) {
                Text(text = "${stringResource(R.string.plan_corridor_roadworks)}: ${datex.activeCount}", modifier = Modifier.testTag("hud_roadworks"))
            }
            formatBreakHudLine(true, hud.breakRemindersEnabled, hud.minutesToBreak, hud.breakAsDistance, hud.unitSystem)?.let {
                Text(text = it, modifier = Modifier.testTag("hud_break"))
            }
        }
    }
}
