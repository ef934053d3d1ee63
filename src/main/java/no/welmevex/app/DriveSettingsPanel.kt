/*
 * Draws a Compose settings column whose values come from two sources: holders remembered in this
 * call, loaded once from native load_* calls or MapHudPrefs, and MutableState objects owned by the
 * caller and shared with the rest of the screen. Each switch handler writes its holder and
 * persists it in the same step. Text fields stay strings until the Save button checks them in a
 * fixed order and then writes every store. Several handlers are small Function classes that
 * receive the states cast to MutableState<Any?>. The vehicle-limits and speed-camera dialogs are
 * drawn after the column, each gated by a remembered flag.
 */
package no.welmevex.app

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import java.io.File
import java.util.Locale
import uniffi.navi.FfiEbikeConfig
import uniffi.navi.FfiEvCarConfig
import uniffi.navi.FfiFuelConfig
import uniffi.navi.TravelProfile
import uniffi.navi.ecoModeToggleable
import uniffi.navi.loadCarRestSettings
import uniffi.navi.loadEbikeConfig
import uniffi.navi.loadEvCarConfig
import uniffi.navi.loadFuelConfig
import uniffi.navi.loadProfilePoiRadii
import uniffi.navi.loadTruckRestSettings
import uniffi.navi.loadUseUnlockedCabins
import uniffi.navi.loadVehicleLimits
import uniffi.navi.saveCarRestSettings
import uniffi.navi.saveEbikeConfig
import uniffi.navi.saveEvCarConfig
import uniffi.navi.saveFuelConfig
import uniffi.navi.savePreferOfficialNetworks
import uniffi.navi.savePreferPilgrimRoutes
import uniffi.navi.saveProfilePoiRadii
import uniffi.navi.saveTruckRestSettings
import uniffi.navi.saveUseNetworkedCabins
import uniffi.navi.saveUseUnlockedCabins
import uniffi.navi.saveVehicleLimits

/**
 * The drive and vehicle settings panel: the travel profile and the options of its kind (electric,
 * vehicle dimensions, battery, fuel, e-bike, pilgrim routes, networks, cabins), eco routing,
 * breaks (a truck's from its own rest settings, with split break; the next break as time or
 * distance), DATEX roadworks and their host, the online place search, the POI radius, camping and
 * the speed-camera opt-in. Switches take effect and are saved at once; the typed values are saved
 * by Save, which reports "Settings saved" or the first value it could not read. Each setting is
 * saved through its native save_* call (under [dataDir]) or [MapHudPrefs], and read back when the
 * panel opens. A new profile or saved break interval moves a planned route's break line at once.
 */
@Suppress("UNCHECKED_CAST")
@Composable
fun DriveSettingsPanel(
    dataDir: File,
    showDriveSettings: MutableState<Boolean>,
    profile: MutableState<TravelProfile>,
    ecoEnabled: MutableState<Boolean>,
    driveHud: MutableState<DriveHudState>,
    drivingHoursSinceBreak: MutableDoubleState,
    status: MutableState<String>,
    heightM: MutableState<String>,
    preferPilgrimRoutes: MutableState<Boolean>,
    preferOfficialNetworks: MutableState<Boolean>,
    useNetworkedCabins: MutableState<Boolean>,
    onlinePlaceSearchEnabled: MutableState<Boolean>,
    nominatimBaseUrl: MutableState<String>,
) {
    val context = LocalContext.current
    // Every native load_* and save_* call below takes this absolute path string, so they all read
    // and write the same data directory.
    val dir = dataDir.absolutePath
    val labels = MainActivityLabels
    // A snapshot for this composition. Handlers that capture p use the profile current when they
    // were built, while followBreak reads profile.value at call time.
    val p = profile.value
    // The cast only retypes the reference, so writes made through hud by the helper lambdas land
    // in driveHud itself.
    val hud = driveHud.let { it as MutableState<Any?> }
    val showProfiles = remember { mutableStateOf(false) }
    // This holder is typed Any? and the dialog check compares it with == true, so any non-Boolean
    // value keeps the vehicle dialog closed.
    val showVehicle = remember { mutableStateOf<Any?>(false) }
    val askSpeedCameras = remember { mutableStateOf(false) }
    // These remember calls have no keys, so each value is read once when the panel enters
    // composition and is not re-read while the panel stays shown.
    val speedCameras = remember { mutableStateOf(MapHudPrefs.loadSpeedCameraOptIn(context)) }
    val unlockedCabins = remember { mutableStateOf(loadUseUnlockedCabins(dir)) }
    // Typed Any? like camping and datexHost, so later reads cast it back with as Boolean or as
    // String.
    val datexEnabled = remember { mutableStateOf<Any?>(MapHudPrefs.loadDatexPluginEnabled(context)) }
    val datexHost = remember { mutableStateOf<Any?>(MapHudPrefs.loadDatexHost(context)) }
    val camping = remember { mutableStateOf<Any?>(MapHudPrefs.loadCampingPluginEnabled(context)) }
    // Keyed on p, so choosing another profile reloads that profile's radii and the slider shows
    // the new profile's stored value.
    val poiRadii = remember(p) { mutableStateOf(loadProfilePoiRadii(dir, p)) }
    // The typed values, as text until Save reads them.
    val hostText = remember { mutableStateOf(datexHost.value as String) }
    val portText = remember { mutableStateOf(MapHudPrefs.loadDatexPort(context).toString()) }
    val urlText = remember { mutableStateOf(nominatimBaseUrl.value) }
    // Trucks keep their own rest settings (the driving-time rules), the other motor vehicles the car's.
    val truck = p == TravelProfile.TRUCK || p == TravelProfile.TRUCK_ELECTRIC
    // Keyed on truck, so moving between a truck and another motor profile reloads the text from
    // the other store and drops unsaved typing. For example, a car showing 2.0 switches to the
    // truck's mandatoryBreakAfterHours when TRUCK is chosen.
    val breakText =
        remember(truck) {
            mutableStateOf(if (truck) loadTruckRestSettings(dir).mandatoryBreakAfterHours.toString() else loadCarRestSettings(dir).breakIntervalHours.toString())
        }
    // Read from the truck settings whatever the profile is, but the switch is only shown for
    // trucks.
    val splitBreak = remember { mutableStateOf(loadTruckRestSettings(dir).preferSplitBreak) }
    // A null capacity becomes an empty field. Saving it empty writes FfiEvCarConfig(null), because
    // readPositive rejects blank text.
    val evText = remember { mutableStateOf(loadEvCarConfig(dir).batteryCapacityKwh?.toString().orEmpty()) }
    // One remembered read feeds the tank, added and unit holders below, so all three start from
    // the same stored config.
    val fuel = remember { loadFuelConfig(dir) }
    val tankText = remember { mutableStateOf(fuel.tankCapacityL?.toString().orEmpty()) }
    val addedText = remember { mutableStateOf(fuel.fuelAddedL?.toString().orEmpty()) }
    val preferLiters = remember { mutableStateOf(fuel.preferLiters) }
    val ebike = remember { loadEbikeConfig(dir) }
    val ebikeTexts =
        remember {
            // Order is battery Wh, torque Nm, wheel diameter in. The fields use indices 0 to 2 and
            // the Save path builds FfiEbikeConfig in that same order, so all three places must
            // stay aligned.
            listOf(ebike.batteryCapacityWh, ebike.motorTorqueNm, ebike.wheelDiameterIn).map { mutableStateOf(it?.toString().orEmpty()) }
        }
    // The break line a plan set (none without a route or with reminders off) is spaced as the next plan would space it.
    fun followBreak() {
        // A null minutesToBreak means no break line is shown. Neither a profile change nor Save
        // creates one here.
        if (driveHud.value.minutesToBreak == null) return
        // Uses the live profile.value, not p, so a call made right after onProfile spaces the line
        // by the newly chosen profile's interval.
        val minutes = minutesUntilNextBreak(breakIntervalHoursForProfile(dir, profile.value), drivingHoursSinceBreak.doubleValue)
        // A break already overdue shows 0.0 minutes, not a negative count.
        driveHud.value = driveHud.value.copy(minutesToBreak = minutes.coerceAtLeast(0.0))
    }
    // Wraps the chooser so followBreak runs after the choice has been applied; run first, it would
    // still see the old profile.
    val onProfile =
        TravelProfileChoiceLambda.create(profile.let { it as MutableState<Any?> }, ecoEnabled.let { it as MutableState<Any?> }, hud, status.let { it as MutableState<Any?> })
            .let { choose -> { choice: TravelProfile -> choose(choice).also { followBreak() } } }
    // The switch itself decides nothing; the chosen Boolean and the three states go straight to
    // onEco.
    val onEco = EcoRoutingSwitchLambda.create(profile.let { it as MutableState<Any?> }, ecoEnabled.let { it as MutableState<Any?> }, hud)
    // The profiles with a label of their own; the other electric kinds come through the electric
    // switch.
    val profileChoices =
        listOf(
            TravelProfile.CAR, TravelProfile.CAR_ELECTRIC, TravelProfile.TRUCK, TravelProfile.MOBILE_HOME,
            TravelProfile.MOTORCYCLE, TravelProfile.BICYCLE, TravelProfile.BICYCLE_ELECTRIC, TravelProfile.HIKING,
        )
    // Keys are the plain kinds and values their electric kinds. The lookup below matches either
    // side, so both members of a pair show the same switch. MOBILE_HOME and HIKING have no pair
    // and get no switch.
    val electricPairs =
        mapOf(
            TravelProfile.CAR to TravelProfile.CAR_ELECTRIC,
            TravelProfile.TRUCK to TravelProfile.TRUCK_ELECTRIC,
            TravelProfile.MOTORCYCLE to TravelProfile.MOTORCYCLE_ELECTRIC,
            TravelProfile.BICYCLE to TravelProfile.BICYCLE_ELECTRIC,
        )
    // The when has no else, so it is exhaustive over TravelProfile and a new profile cannot
    // compile without a branch here. TRUCK_ELECTRIC and MOTORCYCLE_ELECTRIC reuse their plain
    // labels.
    fun profileLabel(choice: TravelProfile): Int =
        when (choice) {
            TravelProfile.CAR -> R.string.profile_car
            TravelProfile.CAR_ELECTRIC -> R.string.profile_car_electric
            TravelProfile.TRUCK, TravelProfile.TRUCK_ELECTRIC -> R.string.profile_truck
            TravelProfile.MOBILE_HOME -> R.string.profile_mobile_home
            TravelProfile.MOTORCYCLE, TravelProfile.MOTORCYCLE_ELECTRIC -> R.string.profile_motorcycle
            TravelProfile.BICYCLE -> R.string.profile_bicycle
            TravelProfile.BICYCLE_ELECTRIC -> R.string.profile_bicycle_electric
            TravelProfile.HIKING -> R.string.profile_hiking
        }
    // A blank or unreadable value, or one not above 0, is no value.
    fun readPositive(text: String): Double? = text.trim().replace(',', '.').toDoubleOrNull()?.takeIf { it > 0.0 }
    // Every profile except the two bicycle kinds and hiking counts as motor, including MOBILE_HOME
    // and all electric cars, trucks and motorcycles.
    val motor = p !in setOf(TravelProfile.BICYCLE, TravelProfile.BICYCLE_ELECTRIC, TravelProfile.HIKING)
    // BICYCLE_ELECTRIC is not electric here; it gets the e-bike fields instead of the kWh field.
    val electric = p in setOf(TravelProfile.CAR_ELECTRIC, TravelProfile.TRUCK_ELECTRIC, TravelProfile.MOTORCYCLE_ELECTRIC)
    Column(modifier = Modifier.fillMaxWidth().testTag("drive_settings_panel")) {
        Text(text = stringResource(R.string.ui_drive_vehicle_settings), style = MaterialTheme.typography.titleMedium)
        Row {
            // Only flips whether the chip row is shown; the current profile label beside it always
            // shows.
            TextButton(onClick = { showProfiles.value = !showProfiles.value }, modifier = Modifier.testTag("drive_btn_profile"), content = labels.profileButtonLabel)
            Text(text = stringResource(profileLabel(p)), modifier = Modifier.testTag("drive_profile_current"))
        }
        if (showProfiles.value) {
            Row(modifier = Modifier.horizontalScroll(rememberScrollState())) {
                for (choice in profileChoices) {
                    // Chips call onProfile rather than writing profile directly, so followBreak
                    // runs for chip choices too.
                    FilterChip(
                        selected = p == choice,
                        onClick = { onProfile(choice) },
                        label = { Text(stringResource(profileLabel(choice))) },
                        modifier = Modifier.testTag("drive_profile_${choice.name.lowercase()}"),
                    )
                }
            }
        }
        // The electric switch moves between a vehicle and its electric kind.
        electricPairs.entries.firstOrNull { p == it.key || p == it.value }?.let { (plain, ev) ->
            val label = if (plain == TravelProfile.BICYCLE) R.string.settings_electric_cycle else R.string.settings_electric_car
            // On selects the pair's electric kind and off selects the plain kind, both through
            // onProfile.
            SettingSwitch(label, p == ev, "toggle_electric") { on -> onProfile(if (on) ev else plain) }
        }
        if (VehicleRestrictionUi.showProfilePanelNote(p, heightM.value.toDoubleOrNull())) {
            // Both planners apply the stored limits of the other profiles where the map has them.
            val note = if (VehicleRestrictionUi.motorcycleNoLimits(p)) R.string.profile_limits_not_applied else R.string.vehicle_limits_applied_where_available
            Text(text = stringResource(note), modifier = Modifier.testTag("profile_limits_note"))
        }
        // The button only sets showVehicle; the dialog is drawn after the column.
        if (VehicleRestrictionUi.appliesStoredLimits(p)) {
            TextButton(
                onClick = VehicleButtonLambda.create(showVehicle)::invoke,
                modifier = Modifier.testTag("btn_vehicle"),
                content = labels.vehicleButtonLabel,
            )
        }
        // Shown only for bicycles and hiking. The caller's state is set before the native save, so
        // the UI follows at once.
        if (!motor) {
            SettingSwitch(R.string.profile_pilgrim, preferPilgrimRoutes.value, "toggle_pilgrim") { on ->
                preferPilgrimRoutes.value = on
                savePreferPilgrimRoutes(dir, on)
            }
            SettingSwitch(R.string.profile_follow_networks, preferOfficialNetworks.value, "toggle_follow_networks") { on ->
                preferOfficialNetworks.value = on
                savePreferOfficialNetworks(dir, on)
            }
        }
        // The cabin switches appear only for hiking. Networked cabins go to caller state, unlocked
        // cabins to the local holder.
        if (p == TravelProfile.HIKING) {
            SettingSwitch(R.string.profile_networked_cabins, useNetworkedCabins.value, "toggle_networked_cabins") { on ->
                useNetworkedCabins.value = on
                saveUseNetworkedCabins(dir, on)
            }
            SettingSwitch(R.string.profile_unlocked_cabins, unlockedCabins.value, "toggle_unlocked_cabins") { on ->
                unlockedCabins.value = on
                saveUseUnlockedCabins(dir, on)
            }
        }
        // The branches are exclusive: electric motor kinds get a battery field, other motor kinds
        // the fuel fields, and non-motor kinds neither.
        if (electric) {
            SettingField(stringResource(R.string.settings_battery_kwh), evText, "ev_battery_kwh")
        } else if (motor) {
            SettingField(stringResource(R.string.fuel_tank_capacity), tankText, "fuel_tank")
            SettingField(stringResource(R.string.fuel_added), addedText, "fuel_added")
            // These chips change only local state; the unit choice is persisted by Save together
            // with the fuel values.
            Row {
                FilterChip(selected = preferLiters.value, onClick = { preferLiters.value = true }, label = { Text(stringResource(R.string.units_liters)) })
                FilterChip(selected = !preferLiters.value, onClick = { preferLiters.value = false }, label = { Text(stringResource(R.string.units_gallons)) })
            }
        }
        if (p == TravelProfile.BICYCLE_ELECTRIC) {
            SettingField(stringResource(R.string.settings_battery_wh), ebikeTexts[0], "ebike_battery_wh")
            SettingField(stringResource(R.string.settings_motor_torque), ebikeTexts[1], "ebike_torque")
            SettingField(stringResource(R.string.settings_wheel_diameter), ebikeTexts[2], "ebike_wheel")
        }
        // ecoModeToggleable only picks the label here; the switch is still shown and still calls
        // onEco.
        val ecoLocked = !ecoModeToggleable(p)
        SettingSwitch(if (ecoLocked) R.string.label_eco_routing_locked else R.string.label_eco_routing, ecoEnabled.value, "toggle_eco") { on -> onEco(on) }
        if (motor) {
            // Reminders take effect through the lambda, which receives context and hud; the
            // interval field below waits for Save.
            SettingSwitch(R.string.settings_breaks, driveHud.value.breakRemindersEnabled, "toggle_break_reminders", BreakRemindersSwitchLambda.create(context, hud)::invoke)
            SettingField(stringResource(R.string.settings_breaks) + " (h)", breakText, "break_interval_hours")
            Text(text = stringResource(R.string.settings_next_break_shown_as))
            Row {
                // false maps to time and true to distance. The preference is saved before the HUD
                // copy changes.
                for ((asDistance, label) in listOf(false to R.string.label_time, true to R.string.label_distance)) {
                    FilterChip(
                        selected = driveHud.value.breakAsDistance == asDistance,
                        onClick = {
                            MapHudPrefs.saveBreakAsDistance(context, asDistance)
                            driveHud.value = driveHud.value.copy(breakAsDistance = asDistance)
                        },
                        label = { Text(stringResource(label)) },
                        modifier = Modifier.testTag(if (asDistance) "break_as_distance" else "break_as_time"),
                    )
                }
            }
        }
        // Split break is saved at once by loading the stored truck settings and copying only
        // preferSplitBreak, so the stored break hours stay as they are even if the field holds
        // unsaved text.
        if (truck) {
            SettingSwitch(R.string.settings_split_break, splitBreak.value, "toggle_split_break") { on ->
                splitBreak.value = on
                saveTruckRestSettings(dir, loadTruckRestSettings(dir).copy(preferSplitBreak = on))
            }
        }
        // The cast needs datexEnabled to hold a Boolean; the lambda receives the same holder it
        // updates.
        SettingSwitch(R.string.settings_datex_roadworks, datexEnabled.value as Boolean, "toggle_datex", DatexRoadworksSwitchLambda.create(context, datexEnabled)::invoke)
        // Host and port are only text here; Save validates the port and stores both.
        SettingField(stringResource(R.string.settings_override_host), hostText, "datex_host")
        SettingField(stringResource(R.string.settings_override_port), portText, "datex_port")
        // A new lambda is built on each toggle, wrapping onlinePlaceSearchEnabled cast to
        // MutableState<Any?>.
        SettingSwitch(R.string.settings_online_place_search, onlinePlaceSearchEnabled.value, "toggle_online_search") { on ->
            OnlinePlaceSearchSwitchLambda.create(context, onlinePlaceSearchEnabled.let { it as MutableState<Any?> })(on)
        }
        Text(text = stringResource(R.string.online_place_search_explanation), style = MaterialTheme.typography.bodySmall)
        SettingField(stringResource(R.string.settings_place_search_url), urlText, "online_search_url")
        Text(text = stringResource(R.string.ui_empty_means_no_online_calls_default_is_the_public_nominatim_), style = MaterialTheme.typography.bodySmall)
        // Walking and cycling look closer around them than motor vehicles do; the radius is in km.
        val spec = if (motor) PoiRadiusSliderSpec(0.5f, 50f, hours = false) else PoiRadiusSliderSpec(0.1f, 10f, hours = false)
        // Uses the default locale, so 2500 m shows as 2.5 km, or 2,5 km where a comma is the
        // decimal separator.
        Text(text = stringResource(R.string.settings_poi_radius) + String.format(Locale.getDefault(), ": %.1f km", poiRadii.value.searchRadiusM / 1000.0))
        // The displayed value is clamped into the spec range. A hiking radius stored as 25000 m
        // puts the thumb at 10 km, while the state keeps 25000 until the user drags it. Drags
        // update the state in metres, and only releasing the thumb saves it for the current
        // profile.
        Slider(
            value = (poiRadii.value.searchRadiusM / 1000.0).toFloat().coerceIn(spec.min, spec.max),
            onValueChange = { km -> poiRadii.value = poiRadii.value.copy(searchRadiusM = km * 1000.0) },
            onValueChangeFinished = { saveProfilePoiRadii(dir, p, poiRadii.value) },
            valueRange = spec.min..spec.max,
            modifier = Modifier.testTag("poi_radius"),
        )
        // Saves the whole radii record for p at once, including any unsaved slider position.
        SettingSwitch(R.string.settings_require_path_link, poiRadii.value.requireRoadLink, "toggle_require_road_link") { on ->
            poiRadii.value = poiRadii.value.copy(requireRoadLink = on)
            saveProfilePoiRadii(dir, p, poiRadii.value)
        }
        SettingSwitch(R.string.settings_camping, camping.value as Boolean, "toggle_camping", CampingSuggestionsSwitchLambda.create(context, camping)::invoke)
        // Turning the warnings on asks first; turning them off does not.
        SettingSwitch(R.string.dialog_speed_camera_title, speedCameras.value, "toggle_speed_cameras") { on ->
            if (on) {
                // Only opens the confirmation dialog; speedCameras stays off until the user
                // confirms there.
                askSpeedCameras.value = true
            } else {
                // Turning warnings off sets the holder and saves false together, with no dialog.
                speedCameras.value = false
                MapHudPrefs.saveSpeedCameraOptIn(context, false)
            }
        }
        // Save: the first check that fails becomes the status and nothing is written. Only when
        // all pass are the stores written and the saved message set.
        Row {
            TextButton(
                onClick = {
                    val ebikeValues = ebikeTexts.map { readPositive(it.value) }
                    val breakHours = readPositive(breakText.value)
                    status.value =
                        when {
                            // For motor profiles the break hours are required: blank, zero or
                            // negative text fails. readPositive turns "1,5" into 1.5 and "0" into
                            // null.
                            motor && breakHours == null -> context.getString(R.string.error_enter_valid_break)
                            // The e-bike fields may stay blank; only a non-blank field that
                            // readPositive rejects fails.
                            p == TravelProfile.BICYCLE_ELECTRIC && ebikeTexts.zip(ebikeValues).any { (t, v) -> t.value.isNotBlank() && v == null } ->
                                context.getString(R.string.error_enter_valid_ebike)
                            // The message shown is the field's own label text.
                            electric && evText.value.isNotBlank() && readPositive(evText.value) == null -> context.getString(R.string.settings_battery_kwh)
                            // Checks are ordered break, e-bike, battery, tank, fuel added, then
                            // port, so only the earliest failure is reported.
                            motor && !electric && tankText.value.isNotBlank() && readPositive(tankText.value) == null -> context.getString(R.string.fuel_tank_capacity)
                            motor && !electric && addedText.value.isNotBlank() && readPositive(addedText.value) == null -> context.getString(R.string.fuel_added)
                            // A port passes if its trimmed text parses as an Int, for example "
                            // 8080 ".
                            portText.value.isNotBlank() && portText.value.trim().toIntOrNull() == null -> context.getString(R.string.settings_override_port)
                            else -> {
                                // Trucks write their own rest settings and other motor profiles
                                // the car's. Each load then copy keeps the other stored fields and
                                // also stores the current eco switch.
                                if (truck && breakHours != null) {
                                    saveTruckRestSettings(dir, loadTruckRestSettings(dir).copy(mandatoryBreakAfterHours = breakHours, ecoModeEnabled = ecoEnabled.value))
                                } else if (motor && breakHours != null) {
                                    saveCarRestSettings(dir, loadCarRestSettings(dir).copy(breakIntervalHours = breakHours, ecoModeEnabled = ecoEnabled.value))
                                }
                                // Placed after the rest-settings write, so the break line is
                                // respaced from the interval just saved.
                                followBreak()
                                // Blank text saves a null capacity.
                                if (electric) saveEvCarConfig(dir, FfiEvCarConfig(readPositive(evText.value)))
                                // Tank and added fuel may each be null; the unit choice from the
                                // chips is stored with them.
                                if (motor && !electric) saveFuelConfig(dir, FfiFuelConfig(readPositive(tankText.value), readPositive(addedText.value), preferLiters.value))
                                // Blank e-bike fields become nulls in their own slots.
                                if (p == TravelProfile.BICYCLE_ELECTRIC) saveEbikeConfig(dir, FfiEbikeConfig(ebikeValues[0], ebikeValues[1], ebikeValues[2]))
                                // The host save goes through the lambda into datexHost. The field
                                // is then refilled from datexHost, so it shows whatever the save
                                // left there.
                                DatexHostOverrideSaveLambda.create(context, datexHost)(hostText.value)
                                hostText.value = datexHost.value as String
                                // A blank port saves nothing. The field is then reloaded from the
                                // stored port, so clearing it brings back the last saved value.
                                portText.value.trim().toIntOrNull()?.let { MapHudPrefs.saveDatexPort(context, it) }
                                portText.value = MapHudPrefs.loadDatexPort(context).toString()
                                // Same pattern as the host: save through the lambda, then refill
                                // the field from nominatimBaseUrl.
                                OnlinePlaceSearchUrlSaveLambda.create(context, nominatimBaseUrl.let { it as MutableState<Any?> })(urlText.value)
                                urlText.value = nominatimBaseUrl.value
                                // This string is the when's last value and becomes the status.
                                context.getString(R.string.status_tools_settings_saved)
                            }
                        }
                },
                modifier = Modifier.testTag("drive_settings_save"),
                content = labels.driveSettingsSaveLabel,
            )
            // Closing goes through DriveSettingsCloseLambda with showDriveSettings cast to
            // MutableState<Any?>; unsaved text is left unsaved.
            TextButton(
                onClick = DriveSettingsCloseLambda.create(showDriveSettings.let { it as MutableState<Any?> })::invoke,
                modifier = Modifier.testTag("drive_settings_close"),
                content = labels.driveSettingsCloseLabel,
            )
        }
        // An empty status hides the line.
        if (status.value.isNotEmpty()) Text(text = status.value, modifier = Modifier.testTag("drive_settings_status"))
    }
    // The dialog's limits are remembered when it enters composition, so each opening reads the
    // stored limits again.
    if (showVehicle.value == true) {
        // onSave also rewrites heightM, and a null height becomes blank. The note check near the
        // top of the panel reads heightM on the next composition.
        VehicleLimitsDialog(
            limits = remember { loadVehicleLimits(dir) },
            onSave = { limits ->
                saveVehicleLimits(dir, limits)
                heightM.value = limits.heightM?.toString().orEmpty()
                showVehicle.value = false
                status.value = context.getString(R.string.status_tools_settings_saved)
            },
            onClose = { showVehicle.value = false },
        )
    }
    // Dismissing by either path leaves warnings off; only the confirm button sets and saves true.
    if (askSpeedCameras.value) {
        // Confirm sets the holder, saves true, then closes the dialog.
        AlertDialog(
            onDismissRequest = { askSpeedCameras.value = false },
            title = labels.speedCameraTitle,
            text = labels.speedCameraBody,
            confirmButton = {
                TextButton(
                    onClick = {
                        speedCameras.value = true
                        MapHudPrefs.saveSpeedCameraOptIn(context, true)
                        askSpeedCameras.value = false
                    },
                    modifier = Modifier.testTag("speed_camera_enable"),
                    content = labels.speedCameraEnableLabel,
                )
            },
            dismissButton = {
                TextButton(onClick = { askSpeedCameras.value = false }, modifier = Modifier.testTag("speed_camera_not_now"), content = labels.speedCameraNotNowLabel)
            },
        )
    }
}
