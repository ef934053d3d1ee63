/*
 * Holds the composable label, title and body lambdas that the main screen's buttons, dialogs and
 * fields take as content. Those typed RowScope.() -> Unit fit a button's row content slot, as
 * MainActivityKt passes the off-trail labels to TextButton; those typed () -> Unit fit slots
 * without a row receiver, such as a dialog's title and text or a field's label. Most read their
 * text with stringResource, which looks the string up each time the lambda composes, so the text
 * follows the current resources. A few lambdas use NaviText in place of Text, and two bodies hold
 * their wording as literals.
 */
package no.welmevex.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource

/**
 * Every lambda here is created once and held by this object, so callers that pass these values
 * hand the same instance to Compose on every recomposition.
 */
object MainActivityLabels {
    /**
     * Enable and Not now for the speed-camera opt-in; the stored choice itself lives in
     * MapHudPrefs' speed-camera opt-in setting.
     */
    internal val speedCameraEnableLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_enable)) }
    internal val speedCameraNotNowLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_not_now)) }
    internal val speedCameraTitle: @Composable () -> Unit = { Text(stringResource(R.string.dialog_speed_camera_title)) }
    /**
     * The body is a string literal in the code, not a resource, so its wording is changed here
     * rather than in the string resources.
     */
    internal val speedCameraBody: @Composable () -> Unit = { Text(text = "Show nearby speed-camera warnings while driving? Display only — cameras are never used to change routes. Data comes from OpenStreetMap and may be incomplete. Not available in all countries.") }
    /**
     * MainActivityKt.composeRecalculateRouteButton passes this as its TextButton content; the
     * receiver type must stay RowScope for that call to compile.
     */
    internal val offTrailRecalculateLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_recalculate)) }
    /**
     * MainActivityKt.composeKeepRouteButton passes this as the content of its TextButton tagged
     * off_trail_keep_route.
     */
    internal val offTrailKeepRouteLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_keep_route)) }
    internal val offTrailTitle: @Composable () -> Unit = { Text(stringResource(R.string.dialog_off_trail_title)) }
    /**
     * Like the speed-camera body, a literal rather than a string resource.
     */
    internal val offTrailBody: @Composable () -> Unit = { Text(text = "You left the planned path. Recalculate from here? This can take several seconds on this device.") }
    /**
     * Shares R.string.action_not_now with speedCameraNotNowLabel, so changing that resource
     * changes both.
     */
    internal val mapDataNeededNotNowLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_not_now)) }
    internal val mapDataNeededTitle: @Composable () -> Unit = { Text(stringResource(R.string.dialog_map_data_needed_title)) }
    internal val longerRouteAcceptLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.dialog_longer_route_accept)) }
    internal val longerRouteTitle: @Composable () -> Unit = { Text(stringResource(R.string.dialog_longer_route_title)) }
    /**
     * The planned-route and saved-route delete dialogs share the same confirm, cancel and title
     * resources and differ only in their body resource.
     */
    internal val deletePlannedRouteConfirmLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_delete)) }
    internal val deletePlannedRouteCancelLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_cancel)) }
    internal val deletePlannedRouteTitle: @Composable () -> Unit = { Text(stringResource(R.string.dialog_delete_route_title)) }
    internal val deletePlannedRouteBody: @Composable () -> Unit = { Text(stringResource(R.string.dialog_delete_planned_route_body)) }
    /**
     * A separate instance from deletePlannedRouteConfirmLabel although both read
     * R.string.action_delete.
     */
    internal val deleteSavedRouteConfirmLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_delete)) }
    internal val deleteSavedRouteCancelLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_cancel)) }
    internal val deleteSavedRouteTitle: @Composable () -> Unit = { Text(stringResource(R.string.dialog_delete_route_title)) }
    internal val deleteSavedRouteBody: @Composable () -> Unit = { Text(stringResource(R.string.dialog_delete_saved_route_body)) }
    /**
     * The region delete dialog reuses the shared delete and cancel resources with its own title.
     */
    internal val deleteRegionConfirmLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_delete)) }
    internal val deleteRegionCancelLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_cancel)) }
    internal val deleteRegionTitle: @Composable () -> Unit = { Text(stringResource(R.string.dialog_delete_region_title)) }
    /**
     * From and To are drawn with NaviText and have no RowScope receiver, so they fit label slots,
     * not button content.
     */
    internal val waypointFromLabel: @Composable () -> Unit = { NaviText(text = stringResource(R.string.waypoint_from)) }
    internal val waypointToLabel: @Composable () -> Unit = { NaviText(text = stringResource(R.string.waypoint_to)) }
    /**
     * The one Close label drawn with NaviText; the other Close labels use Text with the same
     * R.string.action_close.
     */
    internal val naviTextCloseLabel: @Composable RowScope.() -> Unit = { NaviText(text = stringResource(R.string.action_close)) }
    internal val removeLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_remove)) }
    internal val searchLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_search)) }
    /**
     * Same resource as savedRouteDeleteLabel, but drawn with NaviText rather than Text.
     */
    internal val deleteRouteLabel: @Composable RowScope.() -> Unit = { NaviText(text = stringResource(R.string.action_delete_route)) }
    internal val continueLastStopLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_continue_last_stop)) }
    internal val profileButtonLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.label_profile)) }
    internal val driveSettingsSaveLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_save)) }
    internal val driveSettingsCloseLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_close)) }
    internal val vehicleButtonLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.label_vehicle)) }
    /**
     * The vehicle field labels take no row receiver, so they fit a text field's label slot; their
     * units come from the resource text.
     */
    internal val vehicleAxleWeightKgLabel: @Composable () -> Unit = { Text(stringResource(R.string.vehicle_axle_weight_kg)) }
    internal val vehicleBogieWeightKgLabel: @Composable () -> Unit = { Text(stringResource(R.string.vehicle_bogie_weight_kg)) }
    internal val vehicleHeightMLabel: @Composable () -> Unit = { Text(stringResource(R.string.vehicle_height_m)) }
    internal val vehicleTotalWeightKgLabel: @Composable () -> Unit = { Text(stringResource(R.string.vehicle_total_weight_kg)) }
    internal val vehicleWidthMLabel: @Composable () -> Unit = { Text(stringResource(R.string.vehicle_width_m)) }
    internal val vehicleLengthMLabel: @Composable () -> Unit = { Text(stringResource(R.string.vehicle_length_m)) }
    /**
     * Save and Close for the vehicle limits panel, reading the same resources as the drive
     * settings and tools panel buttons.
     */
    internal val vehicleLimitsSaveLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_save)) }
    internal val vehicleLimitsCloseLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_close)) }
    internal val savedRoutesButtonLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.saved_routes_title)) }
    internal val savedRoutesRefreshLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_refresh)) }
    internal val deletePlannedRouteLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_delete_planned_route)) }
    internal val exportPlannedGpxLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_export_planned_gpx)) }
    internal val savedRouteLoadLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_load)) }
    internal val savedRouteExportLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_export)) }
    internal val savedRouteDeleteLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_delete_route)) }
    internal val saveRouteLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_save)) }
    internal val savedRoutesCloseLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_close)) }
    internal val savedPlacesButtonLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.saved_places_title)) }
    internal val savedPlacesRefreshLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_refresh)) }
    /**
     * From, Via and To read the same waypoint resources as waypointFromLabel and waypointToLabel,
     * but as button content drawn with Text.
     */
    internal val savedPlaceFromLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.waypoint_from)) }
    internal val savedPlaceViaLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.waypoint_via)) }
    internal val savedPlaceToLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.waypoint_to)) }
    internal val savedPlaceRenameLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_rename)) }
    internal val savedPlaceDeleteLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_delete)) }
    internal val savedPlacesCloseLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_close)) }
    internal val routeButtonLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.label_route)) }
    /**
     * Country, region and path are field labels for picking a Geofabrik region; the path field's
     * edits reach MainActivityKt.updateGeofabrikPathFromField.
     */
    internal val countryFieldLabel: @Composable () -> Unit = { Text(stringResource(R.string.geo_label_country)) }
    internal val regionInCountryFieldLabel: @Composable () -> Unit = { Text(stringResource(R.string.ui_region_in_country)) }
    internal val pathFieldLabel: @Composable () -> Unit = { Text(stringResource(R.string.geo_label_path)) }
    internal val downloadDemLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.tools_download_dem)) }
    /**
     * Pause, Resume and Cancel are three separate lambdas for the PMTiles download job's controls.
     */
    internal val pmtilesJobPauseLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.ui_pause)) }
    internal val pmtilesJobResumeLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.ui_resume)) }
    internal val pmtilesJobCancelLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_cancel)) }
    internal val deleteDownloadedRegionLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.tools_delete_downloaded_region)) }
    /**
     * Labels the field whose trimmed text MainActivityKt.savePlanetPmtilesUrlFromField stores;
     * MapHudPrefs reads a blank value as the latest Protomaps build.
     */
    internal val planetUrlFieldLabel: @Composable () -> Unit = { Text(stringResource(R.string.ui_planet_pmtiles_url_blank_latest_protomaps)) }
    internal val restoreStagedOfflineMapsLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.ui_restore_staged_offline_maps)) }
    internal val checkOsmUpdatesLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.tools_check_osm_updates)) }
    internal val applyOsmUpdateLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.tools_apply_osm_update)) }
    /**
     * The same string in two shapes: this one as plain text and debugGpsHoldButtonLabel as button
     * content.
     */
    internal val debugGpsHoldText: @Composable () -> Unit = { Text(stringResource(R.string.tools_debug_gps_hold)) }
    internal val debugGpsHoldButtonLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.tools_debug_gps_hold)) }
    internal val debugGpsClearLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.tools_debug_gps_clear)) }
    /**
     * Labels the export of the diagnostic log that
     * MainActivityKt.setLocationDiagnosticLoggingEnabled starts or stops.
     */
    internal val exportDiagnosticLogLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.tools_export_diagnostic_log)) }
    /**
     * Tools Save and Close pair with MainActivityKt.savePlanetPmtilesUrlFromField and
     * closeToolsPanel.
     */
    internal val toolsSaveLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_save)) }
    internal val toolsCloseLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_close)) }
    /**
     * Setting color on Text overrides the content color the button would otherwise give it, so
     * this Cancel is white wherever it is placed.
     */
    internal val whiteCancelLabel: @Composable RowScope.() -> Unit = { Text(text = stringResource(R.string.action_cancel), color = Color.White) }
}
