package no.welmevex.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource

/**
 * Every lambda here is created once and held by this object, so callers that pass these values
 * hand the same instance to Compose on every recomposition. The names carry no meaning beyond
 * identity, and renaming one means updating each place that refers to it.
 */
object `ComposableSingletons$MainActivityKt` {
    /**
     * Entries with a RowScope receiver can only be passed where a RowScope content lambda is
     * expected, such as button content. Entries without a receiver fit plain composable slots.
     */
    internal val `lambda$1510403326`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_enable)) }
    internal val `lambda$1921013692`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_not_now)) }
    internal val `lambda$-1059609065`: @Composable () -> Unit = { Text(stringResource(R.string.dialog_speed_camera_title)) }
    /**
     * This body is a literal rather than a string resource, so it reads the same in every locale.
     * Changing the wording means editing it here.
     */
    internal val `lambda$1293179766`: @Composable () -> Unit = { Text(text = "Show nearby speed-camera warnings while driving? Display only — cameras are never used to change routes. Data comes from OpenStreetMap and may be incomplete. Not available in all countries.") }
    internal val `lambda$686721855`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_recalculate)) }
    internal val `lambda$1097332221`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_keep_route)) }
    internal val `lambda$-1883290536`: @Composable () -> Unit = { Text(stringResource(R.string.dialog_off_trail_title)) }
    /**
     * This is also a literal, unlike the resource-backed title beside it. Translations of the
     * title do not reach this body text.
     */
    internal val `lambda$469498295`: @Composable () -> Unit = { Text(text = "You left the planned path. Recalculate from here? This can take several seconds on this device.") }
    internal val `lambda$-1905862600`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_not_now)) }
    internal val `lambda$1191210707`: @Composable () -> Unit = { Text(stringResource(R.string.dialog_map_data_needed_title)) }
    internal val `lambda$-1957735978`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.dialog_longer_route_accept)) }
    internal val `lambda$-2113821221`: @Composable () -> Unit = { Text(stringResource(R.string.dialog_longer_route_title)) }
    /**
     * Several entries show identical text, such as delete and cancel, yet each is a separate
     * value. Editing one leaves the others unchanged, so keep the sets consistent by hand.
     */
    internal val `lambda$-136959616`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_delete)) }
    internal val `lambda$273650750`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_cancel)) }
    internal val `lambda$1587995289`: @Composable () -> Unit = { Text(stringResource(R.string.dialog_delete_route_title)) }
    internal val `lambda$-354183176`: @Composable () -> Unit = { Text(stringResource(R.string.dialog_delete_planned_route_body)) }
    internal val `lambda$-1806500340`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_delete)) }
    internal val `lambda$-648968050`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_cancel)) }
    internal val `lambda$-323031213`: @Composable () -> Unit = { Text(stringResource(R.string.dialog_delete_route_title)) }
    internal val `lambda$255734932`: @Composable () -> Unit = { Text(stringResource(R.string.dialog_delete_saved_route_body)) }
    internal val `lambda$1340467632`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_delete)) }
    internal val `lambda$1184487090`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_cancel)) }
    internal val `lambda$-1020505161`: @Composable () -> Unit = { Text(stringResource(R.string.dialog_delete_region_title)) }
    /**
     * These use NaviText instead of Text, so labels in this group may render differently from the
     * Text-based ones, even for the same string.
     */
    internal val `lambda$69532812`: @Composable () -> Unit = { NaviText(text = stringResource(R.string.waypoint_from)) }
    internal val `lambda$-1612548043`: @Composable () -> Unit = { NaviText(text = stringResource(R.string.waypoint_to)) }
    internal val `lambda$18024724`: @Composable RowScope.() -> Unit = { NaviText(text = stringResource(R.string.action_close)) }
    internal val `lambda$-140787201`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_remove)) }
    internal val `lambda$-61666289`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_search)) }
    internal val `lambda$1087637170`: @Composable RowScope.() -> Unit = { NaviText(text = stringResource(R.string.action_delete_route)) }
    internal val `lambda$-1930600233`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_continue_last_stop)) }
    internal val `lambda$354434374`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.label_profile)) }
    internal val `lambda$820041642`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_save)) }
    internal val `lambda$-2068222083`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_close)) }
    internal val `lambda$-295139990`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.label_vehicle)) }
    internal val `lambda$78778729`: @Composable () -> Unit = { Text(stringResource(R.string.vehicle_axle_weight_kg)) }
    internal val `lambda$-1537290670`: @Composable () -> Unit = { Text(stringResource(R.string.vehicle_bogie_weight_kg)) }
    internal val `lambda$-979263406`: @Composable () -> Unit = { Text(stringResource(R.string.vehicle_height_m)) }
    internal val `lambda$591971377`: @Composable () -> Unit = { Text(stringResource(R.string.vehicle_total_weight_kg)) }
    internal val `lambda$-1967527206`: @Composable () -> Unit = { Text(stringResource(R.string.vehicle_width_m)) }
    internal val `lambda$1407662137`: @Composable () -> Unit = { Text(stringResource(R.string.vehicle_length_m)) }
    internal val `lambda$204487374`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_save)) }
    internal val `lambda$306036769`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_close)) }
    internal val `lambda$-213537849`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.saved_routes_title)) }
    internal val `lambda$1142319802`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_refresh)) }
    internal val `lambda$-1281266269`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_delete_planned_route)) }
    internal val `lambda$-675457844`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_export_planned_gpx)) }
    internal val `lambda$-728946229`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_load)) }
    internal val `lambda$1662560372`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_export)) }
    internal val `lambda$416652435`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_delete_route)) }
    internal val `lambda$1278559755`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_save)) }
    internal val `lambda$1123676126`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_close)) }
    internal val `lambda$-781510072`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.saved_places_title)) }
    internal val `lambda$574347579`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_refresh)) }
    internal val `lambda$1442936751`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.waypoint_from)) }
    internal val `lambda$-1689773544`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.waypoint_via)) }
    internal val `lambda$-1338464137`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.waypoint_to)) }
    internal val `lambda$-987154730`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_rename)) }
    internal val `lambda$-635845323`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_delete)) }
    internal val `lambda$555703903`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_close)) }
    internal val `lambda$1175794879`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.label_route)) }
    internal val `lambda$-391687144`: @Composable () -> Unit = { Text(stringResource(R.string.geo_label_country)) }
    internal val `lambda$-1817210623`: @Composable () -> Unit = { Text(stringResource(R.string.ui_region_in_country)) }
    internal val `lambda$-290983691`: @Composable () -> Unit = { Text(stringResource(R.string.geo_label_path)) }
    internal val `lambda$28300104`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.tools_download_dem)) }
    internal val `lambda$-1467192969`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.ui_pause)) }
    internal val `lambda$564656800`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.ui_resume)) }
    internal val `lambda$-1146015681`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_cancel)) }
    internal val `lambda$1486925036`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.tools_delete_downloaded_region)) }
    internal val `lambda$-927057534`: @Composable () -> Unit = { Text(stringResource(R.string.ui_planet_pmtiles_url_blank_latest_protomaps)) }
    internal val `lambda$-1205341007`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.ui_restore_staged_offline_maps)) }
    internal val `lambda$-1988217003`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.tools_check_osm_updates)) }
    internal val `lambda$973951092`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.tools_apply_osm_update)) }
    /**
     * The no-receiver form of the debug GPS hold label sits in a different slot type from its
     * RowScope counterpart below.
     */
    internal val `lambda$-1216739124`: @Composable () -> Unit = { Text(stringResource(R.string.tools_debug_gps_hold)) }
    /**
     * This shows the same string as the neighbouring no-receiver lambda, but it is typed with a
     * RowScope receiver. The two are not interchangeable: each fits only a slot of its own
     * function type.
     */
    internal val `lambda$541512070`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.tools_debug_gps_hold)) }
    internal val `lambda$1273706707`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.tools_debug_gps_clear)) }
    internal val `lambda$-1926459057`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.tools_export_diagnostic_log)) }
    internal val `lambda$-759248963`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_save)) }
    internal val `lambda$767825674`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_close)) }
    /**
     * This is the only entry with an explicit color. White is fixed here and does not follow the
     * theme's content color.
     */
    internal val `lambda$890381748`: @Composable RowScope.() -> Unit = { Text(text = stringResource(R.string.action_cancel), color = Color.White) }
}
