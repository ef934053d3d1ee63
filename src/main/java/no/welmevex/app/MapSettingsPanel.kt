/*
 * Settings reach the map in two ways. Fields kept in the shared HUD state are shown from this
 * composition's snapshot and written back by copying its current value. The theme and both weather
 * toggles live in panel-local states, seeded once from MapHudPrefs. Each handler stores the new
 * value, then saves it, then, where the map's look changes, increments styleEpoch. Units and
 * auto-zoom are handed to the screen's lambda classes, and rotation is handed to its lambda and
 * then to reassertModeBearing.
 */
package no.welmevex.app

import android.os.Handler
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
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
import kotlin.math.roundToInt

/**
 * The map settings panel: theme, 3D, contour lines, tilt, rotation mode and snap-back, auto-zoom,
 * units, and the weather overlay and symbols. Each change goes into the screen's HUD state, is
 * saved with [MapHudPrefs], and a change to the map's look bumps [styleEpoch] so the map queues
 * its style again. A rotation mode change drops any queued snap-back and any sticky manual
 * rotation and puts the map at the new mode's bearing, as the rotation hook does.
 */
@Composable
fun MapSettingsPanel(
    driveHud: MutableState<DriveHudState>,
    styleEpoch: MutableIntState,
    mapState: MutableState<MapRouteState>,
    manualRotationSticky: MutableState<Boolean>,
    pendingRotationSnap: MutableState<Runnable?>,
    rotationSnapHandler: Handler,
    bearingApplyEpoch: MutableIntState,
) {
    val context = LocalContext.current
    val hud = driveHud.value
    // These three states have no remember key, so the prefs are read only when the panel enters
    // composition; a value saved elsewhere while the panel is shown does not appear here.
    val theme = remember { mutableStateOf(MapHudPrefs.loadMapTheme(context)) }
    val weatherOverlay = remember { mutableStateOf(MapHudPrefs.loadWeatherOverlay(context)) }
    val weatherSymbols = remember { mutableStateOf(MapHudPrefs.loadWeatherMapSymbols(context)) }
    // The cast only retypes the same state object to fit UnitSystemChoiceLambda.create, so any
    // write made through it lands in driveHud.
    @Suppress("UNCHECKED_CAST")
    val hudAny = driveHud.let { it as MutableState<Any?> }
    // Keyed on driveHud, so passing a different state object rebuilds both lambdas; a new context
    // alone does not, and the lambdas keep the context from their first build.
    val onUnits = remember(driveHud) { UnitSystemChoiceLambda.create(context, hudAny) }
    val onAutoZoom = remember(driveHud) { AutoZoomModeSelectedLambda.create(context, driveHud) }
    // The rotation chips go through the screen's lambda class for them; the panel has no route
    // points or deviation tick to give it.
    val rotationMode = remember { mutableStateOf(hud.rotationMode) }
    // The empty route list and the zero tick are made inside this remember block, so they live as
    // long as the lambda and are rebuilt with it.
    val onRotationMode =
        remember(driveHud) {
            RotationModeChangedLambda.create(
                rotationMode, rotationSnapHandler, pendingRotationSnap, manualRotationSticky, mutableStateOf(emptyList()), mutableIntStateOf(0),
            )
        }
    Column(modifier = Modifier.fillMaxWidth().testTag("map_settings_panel")) {
        Text(text = stringResource(R.string.ui_map_display_settings), style = MaterialTheme.typography.titleMedium)
        Text(text = stringResource(R.string.settings_map_theme))
        Row {
            // A chip is selected when the remembered theme equals its value, so a stored theme
            // that is neither of these two leaves no chip selected.
            for ((value, label) in listOf(DrapeDayNight.SYSTEM to R.string.settings_map_theme_system, DrapeDayNight.AUTO_SUN to R.string.settings_map_theme_sun)) {
                FilterChip(
                    selected = theme.value == value,
                    onClick = {
                        theme.value = value
                        MapHudPrefs.saveMapTheme(context, value)
                        styleEpoch.intValue++
                    },
                    label = { Text(stringResource(label)) },
                    modifier = Modifier.testTag("map_theme_${value.name.lowercase()}"),
                )
            }
        }
        // The switch shows hud from this composition, but the write copies driveHud.value as it is
        // now, so fields changed since then by other handlers are kept.
        SettingSwitch(R.string.settings_3d_experimental, hud.optIn3d, "toggle_3d") { v ->
            driveHud.value = driveHud.value.copy(optIn3d = v)
            MapHudPrefs.saveOptIn3d(context, v)
            styleEpoch.intValue++
        }
        SettingSwitch(R.string.settings_contours, hud.contoursEnabled, "toggle_contours") { v ->
            driveHud.value = driveHud.value.copy(contoursEnabled = v)
            MapHudPrefs.saveContoursEnabled(context, v)
            styleEpoch.intValue++
        }
        // Without Vulkan the map stays top-down, so the tilt is locked at 0.
        if (hud.vulkanAvailable) {
            Text(text = stringResource(R.string.map_tilt_deg, hud.cameraTiltDeg.roundToInt()), modifier = Modifier.testTag("map_tilt_label"))
            // onValueChange fires on each drag step. The raw value is snapped first, and only a
            // snapped tilt that differs from the current one is stored, saved and bumps
            // styleEpoch, so moves within one snap step do not make the map queue its style again.
            Slider(
                value = hud.cameraTiltDeg.toFloat(),
                onValueChange = { deg ->
                    val tilt = MapHudPrefs.snapTilt(deg.toDouble())
                    if (tilt != driveHud.value.cameraTiltDeg) {
                        driveHud.value = driveHud.value.copy(cameraTiltDeg = tilt)
                        MapHudPrefs.saveCameraTiltDeg(context, tilt)
                        styleEpoch.intValue++
                    }
                },
                valueRange = 0f..MapHudPrefs.MAX_TILT_DEG.toFloat(),
                modifier = Modifier.testTag("map_tilt"),
            )
        } else {
            Text(text = stringResource(R.string.ui_tilt_locked_at_0_without_vulkan))
        }
        Row {
            for ((mode, label) in listOf(
                MapRotationMode.NorthUp to R.string.rotation_n_up,
                MapRotationMode.TravelUp to R.string.rotation_travel,
                MapRotationMode.Compass to R.string.rotation_compass,
            )) {
                // onRotationMode runs first, and the HUD then takes rotationMode.value as that
                // call left it, while the pref is saved from mode itself. reassertModeBearing runs
                // last, so it reads the HUD that was just updated.
                FilterChip(
                    selected = hud.rotationMode == mode,
                    onClick = {
                        onRotationMode(mode)
                        driveHud.value = driveHud.value.copy(rotationMode = rotationMode.value)
                        MapHudPrefs.saveRotationMode(context, mode)
                        reassertModeBearing(manualRotationSticky, driveHud, mapState, bearingApplyEpoch, force = true)
                    },
                    label = { Text(stringResource(label)) },
                    modifier = Modifier.testTag("rotation_${mode.name.lowercase()}"),
                )
            }
        }
        // Turning snap-back on clears the sticky manual rotation and forces the mode bearing at
        // once; turning it off only stores and saves the flag, leaving the bearing and the sticky
        // flag as they are.
        SettingSwitch(R.string.settings_snap_rotation, hud.snapRotationBackToMode, "toggle_snap_rotation") { v ->
            driveHud.value = driveHud.value.copy(snapRotationBackToMode = v)
            MapHudPrefs.saveSnapRotationBack(context, v)
            if (v) {
                manualRotationSticky.value = false
                reassertModeBearing(manualRotationSticky, driveHud, mapState, bearingApplyEpoch, force = true)
            }
        }
        // On maps to "moving" and off maps to "off"; this handler itself writes neither driveHud
        // nor prefs.
        SettingSwitch(R.string.settings_auto_zoom, hud.autoZoomWhileMoving, "toggle_auto_zoom") { v ->
            onAutoZoom(if (v) "moving" else "off")
        }
        Text(text = stringResource(R.string.settings_units))
        Row {
            // Each chip only calls onUnits, and the selected chip follows hud.unitSystem, so the
            // selection moves only when driveHud's unit system changes.
            for ((system, label) in listOf(UnitSystem.METRIC to R.string.units_metric, UnitSystem.UK to R.string.units_uk, UnitSystem.US to R.string.units_us)) {
                FilterChip(
                    selected = hud.unitSystem == system,
                    onClick = { onUnits(system) },
                    label = { Text(stringResource(label)) },
                    modifier = Modifier.testTag("units_${system.name.lowercase()}"),
                )
            }
        }
        // The weather toggles are kept in the panel-local states and prefs, not in driveHud, yet
        // they still bump styleEpoch so the map queues its style again.
        SettingSwitch(R.string.settings_weather_overlay, weatherOverlay.value, "toggle_weather_overlay") { v ->
            weatherOverlay.value = v
            MapHudPrefs.saveWeatherOverlay(context, v)
            styleEpoch.intValue++
        }
        SettingSwitch(R.string.settings_weather_map_symbols, weatherSymbols.value, "toggle_weather_symbols") { v ->
            weatherSymbols.value = v
            MapHudPrefs.saveWeatherMapSymbols(context, v)
            styleEpoch.intValue++
        }
    }
}
