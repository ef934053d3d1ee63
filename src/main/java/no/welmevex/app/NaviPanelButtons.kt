package no.welmevex.app

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics

/**
 * The row under the planner that opens the screen's panels: tools, map settings, drive settings,
 * saved routes and saved places. Each button toggles its own state, the one the hooks
 * (requestOpenTools, requestOpenMapSettings, requestOpenDriveSettings) also set.
 */
@Composable
fun NaviPanelButtons(
    showTools: MutableState<Boolean>,
    showMapSettings: MutableState<Boolean>,
    showDriveSettings: MutableState<Boolean>,
    showSavedPlaces: MutableState<Boolean>,
    showSavedRoutes: MutableState<Boolean>,
) {
    Row(modifier = Modifier.horizontalScroll(rememberScrollState())) {
        TextButton(onClick = { showTools.value = !showTools.value }, modifier = Modifier.testTag("btn_tools")) {
            NaviText(text = stringResource(if (showTools.value) R.string.action_hide_tools else R.string.action_tools))
        }
        val mapSettingsA11y = stringResource(R.string.map_settings_open_a11y)
        TextButton(
            onClick = { showMapSettings.value = !showMapSettings.value },
            modifier = Modifier.testTag("btn_map_settings").semantics { contentDescription = mapSettingsA11y },
        ) { NaviText(text = stringResource(R.string.ui_map_display_settings)) }
        TextButton(onClick = { showDriveSettings.value = !showDriveSettings.value }, modifier = Modifier.testTag("btn_drive_settings")) {
            NaviText(text = stringResource(R.string.ui_drive_vehicle_settings))
        }
        TextButton(
            onClick = { showSavedRoutes.value = !showSavedRoutes.value },
            modifier = Modifier.testTag("btn_saved_routes"),
            content = MainActivityLabels.savedRoutesButtonLabel,
        )
        TextButton(
            onClick = { showSavedPlaces.value = !showSavedPlaces.value },
            modifier = Modifier.testTag("btn_saved_places"),
            content = MainActivityLabels.savedPlacesButtonLabel,
        )
    }
}
