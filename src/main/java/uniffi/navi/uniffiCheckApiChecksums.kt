/*
 * Walks a fixed list of checksum getters on the given native library and compares each result with
 * a literal, throwing on the first difference. The checks share no state and run from top to
 * bottom. A normal return therefore means every entry matched, while a failure leaves the rest
 * unchecked. The entries cover plain functions, methods of native objects and one constructor.
 * Most follow name order, but a final run does not. A new native binding is covered only after its
 * getter call and expected literal are added here.
 */
package uniffi.navi

/**
 * Compares every checksum the library reports with the one these bindings were generated with, so
 * that a library whose functions changed shape is refused before any call is made.
 */
internal fun uniffiCheckApiChecksums(lib: IntegrityCheckingUniffiLib) {
    // An entry passes only if the getter returns exactly this literal. There is no tolerance or
    // accepted range, so any other value, zero included, fails.
    if (lib.uniffi_navi_checksum_func_apply_osm_update() != 40648) {
        // Every branch throws this same message. The stack frame, not the text, shows which entry
        // differed, and no later check runs after the throw.
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_bind_geofabrik_region() != 26430) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // Sixteen camping_plugin entries run from here through suggest_along_route. Three more
    // camping_plugin entries are checked near the end, outside name order.
    if (lib.uniffi_navi_checksum_func_camping_plugin_capability_sources_json() != 33507) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_camping_plugin_clear_clock_override() != 50489) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // The literal 963 is compared in exactly the same way as the five-digit ones. Its size has no
    // effect on the check.
    if (lib.uniffi_navi_checksum_func_camping_plugin_configure() != 963) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_camping_plugin_evaluation_backend() != 51228) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_camping_plugin_install_guest() != 11174) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_camping_plugin_is_enabled() != 13988) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_camping_plugin_peek_clock() != 44429) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_camping_plugin_run_isolation_guest() != 17647) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_camping_plugin_session_disabled_reason() != 21033) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_camping_plugin_set_clock_ymd() != 44524) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_camping_plugin_set_enabled() != 13027) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_camping_plugin_set_nav_context() != 57187) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_camping_plugin_set_pack_dirs() != 54695) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_camping_plugin_set_residency_country() != 14396) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_camping_plugin_set_timezone() != 44962) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_camping_plugin_suggest_along_route() != 39268) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // Sixteen cat_plugin entries follow in name order. disconnect, set_position and the two benshi
    // product entries for this plugin are checked later, in the unsorted tail.
    if (lib.uniffi_navi_checksum_func_cat_plugin_configure() != 50312) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_cat_plugin_connect_benshi() != 1785) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_cat_plugin_connect_benshi_lab() != 42704) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_cat_plugin_connect_ffi() != 18795) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_cat_plugin_connect_tcp() != 65124) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_cat_plugin_install_guest() != 60324) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_cat_plugin_is_enabled() != 5955) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_cat_plugin_network_follow_json() != 1282) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_cat_plugin_repeater_list_ui_json() != 53419) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_cat_plugin_repeater_query_json() != 30225) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_cat_plugin_set_enabled() != 51758) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_cat_plugin_set_time_scale() != 25735) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_cat_plugin_status_json() != 57264) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_cat_plugin_tick_guest() != 9253) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_cat_plugin_update_repeaters_from_server() != 60096) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_cat_plugin_vfo_set_json() != 49668) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_check_osm_updates() != 26929) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // cluster_assemble_guidance_json comes before the cluster_plugin run because the names are in
    // text order, and the letter after cluster_ decides the order.
    if (lib.uniffi_navi_checksum_func_cluster_assemble_guidance_json() != 20433) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // Eleven cluster_plugin entries run from configure to tick. set_guidance_json for the same
    // plugin is checked separately, near the end.
    if (lib.uniffi_navi_checksum_func_cluster_plugin_configure() != 24408) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_cluster_plugin_drain_usb_ndjson() != 33222) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_cluster_plugin_get_endpoints() != 4109) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_cluster_plugin_get_sink_kind() != 20049) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_cluster_plugin_install_guest() != 6268) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_cluster_plugin_is_enabled() != 14442) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_cluster_plugin_last_publish_json() != 53947) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_cluster_plugin_set_enabled() != 20004) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_cluster_plugin_set_endpoints() != 57075) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_cluster_plugin_set_sink_kind() != 47795) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_cluster_plugin_tick() != 24208) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // The comaps entries form the longest run in the list: twenty-nine checks, from category_keys
    // to set_platform_locked.
    if (lib.uniffi_navi_checksum_func_comaps_category_keys() != 62863) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_comaps_category_query() != 37333) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_comaps_leaf_for_point() != 51508) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_comaps_leaves_missing_vehicle_limits() != 30340) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_comaps_native_available() != 32640) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_comaps_poi_category_mappings() != 9937) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_comaps_quick_category_key() != 5646) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_comaps_reverse_geocode() != 22913) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_comaps_route_once() != 35600) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // The comaps search_* entries run from here to search_start, and the session_* entries follow.
    // Since each check stands alone, their order does not affect the outcome.
    if (lib.uniffi_navi_checksum_func_comaps_search_cancel() != 21701) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_comaps_search_clear_viewport() != 25306) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_comaps_search_enabled() != 59133) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_comaps_search_merge() != 12266) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_comaps_search_set_locale() != 34568) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_comaps_search_set_position() != 25942) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_comaps_search_set_viewport() != 30653) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_comaps_search_start() != 41543) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_comaps_session_cancel() != 56285) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_comaps_session_close() != 55982) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_comaps_session_is_open() != 43006) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_comaps_session_open() != 45686) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_comaps_session_route() != 40753) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_comaps_session_set_avoid_options() != 52983) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_comaps_session_set_bike_wetland() != 65168) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_comaps_session_set_optimize() != 10497) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_comaps_session_set_turns_locale() != 7404) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_comaps_session_set_vehicle() != 14883) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_comaps_session_snap_suggestion() != 49612) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_comaps_set_platform_locked() != 28461) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // The convert_progress clear and snapshot getters are checked one after the other. A mismatch
    // in either one rejects the library.
    if (lib.uniffi_navi_checksum_func_convert_progress_clear() != 63829) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_convert_progress_snapshot() != 9013) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // corridor_skeleton is_ready and progress_snapshot are checked here, while
    // ensure_corridor_skeleton is checked later with the other ensure_* entries.
    if (lib.uniffi_navi_checksum_func_corridor_skeleton_is_ready() != 4265) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_corridor_skeleton_progress_snapshot() != 19173) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_country_iso_at() != 47683) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_country_polys_ready() != 63811) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // Five datex entries. datex_refresh_json is checked later, in the tail.
    if (lib.uniffi_navi_checksum_func_datex_plugin_default_enabled() != 32364) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_datex_server_poll_secs() != 37622) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_datex_settings_default_host() != 6830) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_datex_settings_default_port() != 13163) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_datex_wifi_only_default() != 62534) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_decide_region_acquisition() != 19726) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_default_pack_server_base_url() != 36189) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_delete_saved_place() != 43908) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_delete_saved_route() != 36290) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_detected_parallelism() != 10171) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_discover_pack_catalog() != 30179) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_display_range_max_km() != 54819) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_display_range_min_km() != 61646) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_download_progress_clear() != 60990) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_download_progress_snapshot() != 19847) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_eco_mode_default() != 60367) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_eco_mode_toggleable() != 30453) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_elevation_at() != 63266) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // Nine ensure_* entries in a row, from corridor_skeleton to poi_lookahead_loaded.
    if (lib.uniffi_navi_checksum_func_ensure_corridor_skeleton() != 17781) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_ensure_ferry_sidecar() != 64681) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_ensure_indexed_maps() != 26991) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_ensure_live_hazards_loaded() != 50611) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_ensure_pack_region_place_index() != 21800) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_ensure_place_index() != 58305) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_ensure_place_index_for_pack_region() != 21615) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_ensure_poi_lookahead_covering() != 16254) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_ensure_poi_lookahead_loaded() != 49762) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_export_saved_route_gpx() != 38162) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_ferry_sidecar_is_ready() != 33120) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_ferry_sidecar_progress_snapshot() != 59143) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // Three foreground_plan entries: active, enter and leave.
    if (lib.uniffi_navi_checksum_func_foreground_plan_active() != 26994) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_foreground_plan_enter() != 49229) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_foreground_plan_leave() != 3680) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_geofabrik_path_for_pbf_name() != 332) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_geofabrik_updates_base_url() != 10958) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_gpx_parse_json() != 52959) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // Thirteen imu_plugin entries, from android_sensor_types to tick.
    if (lib.uniffi_navi_checksum_func_imu_plugin_android_sensor_types() != 1113) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_imu_plugin_calibration_instruction() != 46775) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_imu_plugin_configure() != 56916) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_imu_plugin_install_guest() != 57100) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_imu_plugin_is_enabled() != 25522) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_imu_plugin_registered_sensor_codes() != 26411) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_imu_plugin_release_sensors() != 7550) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_imu_plugin_request_calibrate() != 42842) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_imu_plugin_request_reset() != 14075) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_imu_plugin_sensor_codes() != 63934) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_imu_plugin_session_disabled_reason() != 37265) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_imu_plugin_set_enabled() != 57645) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_imu_plugin_tick() != 43395) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_indexed_maps_status() != 58041) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_init_native_logging() != 9120) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_last_gps_fix() != 17760) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_list_saved_places() != 8710) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_list_saved_routes() != 50567) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // Nine live_* entries, from live_hazard_cone_children_warning_json to
    // live_speed_limit_cone_json.
    if (lib.uniffi_navi_checksum_func_live_hazard_cone_children_warning_json() != 31950) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_live_hazard_cone_m() != 15982) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_live_hazard_cone_road_sign_warning_json() != 42473) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_live_hazard_cone_speed_camera_warning_json() != 58607) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_live_hazards_children_json() != 10175) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_live_hazards_ingest_from_json() != 33460) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_live_hazards_road_signs_json() != 61501) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_live_hazards_speed_cameras_json() != 65434) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_live_speed_limit_cone_json() != 58717) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // Eighteen load_* entries. Fifteen of them share a suffix with a save_* entry further down,
    // and the two halves of each such pair are compared independently.
    if (lib.uniffi_navi_checksum_func_load_avoid_ferries() != 40110) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_load_bike_capability() != 50480) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_load_car_rest_settings() != 32672) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_load_ebike_config() != 32626) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_load_ev_car_config() != 35396) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_load_fuel_config() != 53168) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_load_network_hut_member() != 43563) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_load_prefer_official_networks() != 64783) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_load_prefer_pilgrim_routes() != 33059) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_load_profile_poi_radii() != 56354) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_load_road_signs_json() != 37255) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_load_speed_bumps_json() != 9341) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_load_speed_cameras_json() != 34607) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_load_surface_routing_mode() != 61792) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_load_truck_rest_settings() != 61692) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_load_use_networked_cabins() != 28662) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_load_use_unlocked_cabins() != 58073) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_load_vehicle_limits() != 20411) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // Four long_trip entries.
    if (lib.uniffi_navi_checksum_func_long_trip_ordered_regions_json() != 9993) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_long_trip_ors_default_base_url() != 41531) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_long_trip_ors_disclosure() != 7434) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_long_trip_ors_request_body_json() != 40254) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // Five mwm install and listing entries come before the migration run.
    if (lib.uniffi_navi_checksum_func_mwm_install_cancel() != 34639) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_mwm_install_leaves() != 26154) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_mwm_install_progress() != 56503) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_mwm_installed() != 50741) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_mwm_list_regions() != 39866) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // Seventeen mwm_migration entries start here. Fourteen of them are the native names called by
    // the mwmMigration* wrappers in this package, and each is compared on its own.
    if (lib.uniffi_navi_checksum_func_mwm_migration_discard() != 1192) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_mwm_migration_forget_kept() != 11324) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // Guards the native function behind mwmMigrationKeptRegions, which lowers one String and lifts
    // a String. If either type changed on the native side, this value would change.
    if (lib.uniffi_navi_checksum_func_mwm_migration_kept_regions() != 42993) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_mwm_migration_later_until() != 8819) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // Covers mwmMigrationOldMapsDecision, which passes two strings and a ULong bytesFreed and
    // lifts a Boolean.
    if (lib.uniffi_navi_checksum_func_mwm_migration_old_maps_decision() != 22236) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // mwmMigrationPause passes only _status and lifts nothing. If the native function gained a
    // return value, this entry would no longer match.
    if (lib.uniffi_navi_checksum_func_mwm_migration_pause() != 52964) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // mwmMigrationPlan lowers seven arguments, ending with a ULong and a Boolean. Inserting,
    // removing or reordering any of them on the native side changes this value.
    if (lib.uniffi_navi_checksum_func_mwm_migration_plan() != 50111) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // mwmMigrationProgress sends one dataDir string and lifts a String.
    if (lib.uniffi_navi_checksum_func_mwm_migration_progress() != 43906) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // mwmMigrationRemindLater lifts a ULong. It is the only mwmMigration* wrapper in this package
    // that returns a number.
    if (lib.uniffi_navi_checksum_func_mwm_migration_remind_later() != 44499) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // mwmMigrationRun sends dataDir and naviOrigin, the same leading pair that plan and start use.
    if (lib.uniffi_navi_checksum_func_mwm_migration_run() != 31444) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // mwmMigrationRunning passes no arguments besides _status and lifts a Boolean.
    if (lib.uniffi_navi_checksum_func_mwm_migration_running() != 59250) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // mwmMigrationSetStatus lowers three strings, status and error among them, and lifts a
    // Boolean.
    if (lib.uniffi_navi_checksum_func_mwm_migration_set_status() != 23715) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // mwmMigrationSetWifiOnly passes a String and a Boolean and lifts a Boolean.
    if (lib.uniffi_navi_checksum_func_mwm_migration_set_wifi_only() != 3464) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // mwmMigrationShouldOffer takes only dataDir and lifts a Boolean.
    if (lib.uniffi_navi_checksum_func_mwm_migration_should_offer() != 4966) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // mwmMigrationStart has the same argument types as mwmMigrationPlan, but it is compared
    // against its own literal, so the two are verified independently.
    if (lib.uniffi_navi_checksum_func_mwm_migration_start() != 8370) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // mwmMigrationState and mwmMigrationVerify, the next entry, both take one string and lift a
    // String, and each has its own literal.
    if (lib.uniffi_navi_checksum_func_mwm_migration_state() != 55148) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_mwm_migration_verify() != 30087) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_mwm_production_planner_active() != 20569) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // Four mwm_storage entries. delete_leaf, delete_old_releases and summary are the ones called
    // by the mwmStorage* wrappers in this package.
    if (lib.uniffi_navi_checksum_func_mwm_storage_delete_block_reason() != 53170) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // mwmStorageDeleteLeaf sends dataDir and leafId and lifts a String.
    if (lib.uniffi_navi_checksum_func_mwm_storage_delete_leaf() != 29683) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // mwmStorageDeleteOldReleases sends only dataDir and lifts a String.
    if (lib.uniffi_navi_checksum_func_mwm_storage_delete_old_releases() != 10157) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // mwmStorageSummary passes two strings followed by a Boolean refresh flag and lifts a String.
    if (lib.uniffi_navi_checksum_func_mwm_storage_summary() != 22232) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_named_buildings_in_bbox() != 7047) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // Three nearest_*_warning_json entries: road sign, school proximity and speed camera.
    if (lib.uniffi_navi_checksum_func_nearest_road_sign_warning_json() != 10780) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_nearest_school_proximity_warning_json() != 56892) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_nearest_speed_camera_warning_json() != 50232) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_osm_update_staleness_days() != 31919) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // osmWeeklyReminderDue lifts a Boolean from one dataDir string. setOsmWeeklyReminder is
    // checked much later, among the set_ entries.
    if (lib.uniffi_navi_checksum_func_osm_weekly_reminder_due() != 39347) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_pack_path_covered_by_ready_ids() != 52747) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // Ten place_index entries. build_lock_acquire and build_lock_release both take no arguments
    // and lift a String, yet each is checked against its own literal.
    if (lib.uniffi_navi_checksum_func_place_index_build_lock_acquire() != 17479) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_place_index_build_lock_release() != 25663) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // placeIndexCheckpointTruncate takes only indexDbPath and lifts a String.
    if (lib.uniffi_navi_checksum_func_place_index_checkpoint_truncate() != 51016) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // placeIndexHasEntries takes only indexDbPath and lifts a Boolean.
    if (lib.uniffi_navi_checksum_func_place_index_has_entries() != 10995) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_place_index_mark_incomplete_after_wal_quarantine() != 26371) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_place_index_query_readonly() != 43927) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_place_index_recover_wal() != 18707) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_place_index_source_sha256() != 23504) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // placeIndexTakeWalQuarantineRebuildRegions takes no arguments and lifts a list of strings
    // through a sequence converter.
    if (lib.uniffi_navi_checksum_func_place_index_take_wal_quarantine_rebuild_regions() != 56843) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // placeIndexVacuumInto passes a source path and an output path and lifts a String.
    if (lib.uniffi_navi_checksum_func_place_index_vacuum_into() != 45460) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // planCarRoute lowers twenty arguments, including an enum, a record, two optionals and a list
    // of FfiLatLon. Any native change to that list changes this value.
    if (lib.uniffi_navi_checksum_func_plan_car_route() != 35299) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // plan_car_route_at has a literal separate from plan_car_route, so each is checked
    // independently.
    if (lib.uniffi_navi_checksum_func_plan_car_route_at() != 39778) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // planHikingRoute lowers eight arguments: four strings, two Boolean preferences, mapDir and a
    // ferry flag.
    if (lib.uniffi_navi_checksum_func_plan_hiking_route() != 2364) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // The plan_progress clear and snapshot entries are checked one after the other.
    if (lib.uniffi_navi_checksum_func_plan_progress_clear() != 1969) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_plan_progress_snapshot() != 64974) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // Eighteen pmtiles entries. cancel_job, pause_job and resume_job each pass one jobId and lift
    // nothing, so only their separate literals tell them apart.
    if (lib.uniffi_navi_checksum_func_pmtiles_cancel_job() != 12558) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_pmtiles_default_base_url() != 18585) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_pmtiles_delete_job() != 3232) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_pmtiles_fallback_planet_url() != 7410) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_pmtiles_get_job() != 57742) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_pmtiles_get_tile() != 33134) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_pmtiles_list_covering() != 18498) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // pmtilesListJobs lifts a list of FfiPmtilesJob from one dataDir string.
    if (lib.uniffi_navi_checksum_func_pmtiles_list_jobs() != 7792) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // pmtilesPauseJob has the same shape as cancel_job and resume_job but is checked against its
    // own value.
    if (lib.uniffi_navi_checksum_func_pmtiles_pause_job() != 50386) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_pmtiles_planet_url() != 14021) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // pmtilesQueueDemRegion sends dataDir and geofabrikPath. Unlike queue_region, it has no
    // optional baseUrl.
    if (lib.uniffi_navi_checksum_func_pmtiles_queue_dem_region() != 27290) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // pmtilesQueueRegion adds an optional baseUrl after the two paths and lifts an FfiPmtilesJob.
    if (lib.uniffi_navi_checksum_func_pmtiles_queue_region() != 47428) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // pmtilesQueueWorldOverview lowers dataDir and an optional baseUrl, with no region path.
    if (lib.uniffi_navi_checksum_func_pmtiles_queue_world_overview() != 22717) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_pmtiles_recheck_rejected() != 64136) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_pmtiles_region_bbox() != 9823) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_pmtiles_region_key() != 5402) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // pmtilesResumeJob is the third one-argument job control with no return value.
    if (lib.uniffi_navi_checksum_func_pmtiles_resume_job() != 20938) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // pmtilesRunJob passes dataDir and jobId and lifts an FfiPmtilesJob, the same type that the
    // queue entries return.
    if (lib.uniffi_navi_checksum_func_pmtiles_run_job() != 15213) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // Three poi_lookahead entries. The cone and strict-hours default entries for the same group
    // are checked in the tail.
    if (lib.uniffi_navi_checksum_func_poi_lookahead_default_enabled() != 54881) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // poiLookaheadIngestFromJson passes key and poisJson and lifts FfiPoiLookaheadLoadStats.
    if (lib.uniffi_navi_checksum_func_poi_lookahead_ingest_from_json() != 18511) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // poiLookaheadQueryJson lowers two doubles, an optional Double heading and two Booleans, and
    // lifts a String.
    if (lib.uniffi_navi_checksum_func_poi_lookahead_query_json() != 4316) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_provision_region_data() != 23703) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_regions_cover_point() != 10134) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // renameSavedPlace passes three strings and lifts a Boolean.
    if (lib.uniffi_navi_checksum_func_rename_saved_place() != 43449) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_request_idle_pause() != 14817) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_resolve_speed_limit_kmh() != 38900) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_road_sign_jurisdiction_allows() != 54065) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_route_plan_timing_enabled() != 509) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // routeToGpx passes four strings (name, timeIso, rteJson and routePolyline) and lifts a
    // String.
    if (lib.uniffi_navi_checksum_func_route_to_gpx() != 41852) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_routing_worker_count() != 35146) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // The two run_car_corridor entries, pipeline and smoke_test, are checked one after the other.
    if (lib.uniffi_navi_checksum_func_run_car_corridor_pipeline() != 2352) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_run_car_corridor_smoke_test() != 58460) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // Seventeen save_* entries. Thirteen are called by save* wrappers in this package, and ten of
    // those lower dataDir plus one record or flag and lift a Boolean.
    if (lib.uniffi_navi_checksum_func_save_avoid_ferries() != 62307) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_save_bike_capability() != 40155) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // saveCarRestSettings lowers an FfiCarRestSettings record after dataDir.
    if (lib.uniffi_navi_checksum_func_save_car_rest_settings() != 44645) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // saveEbikeConfig lowers an FfiEbikeConfig record after dataDir.
    if (lib.uniffi_navi_checksum_func_save_ebike_config() != 15407) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // saveEvCarConfig lowers an FfiEvCarConfig record. Its literal 888 is compared like every
    // other value.
    if (lib.uniffi_navi_checksum_func_save_ev_car_config() != 888) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // saveFuelConfig lowers an FfiFuelConfig record after dataDir.
    if (lib.uniffi_navi_checksum_func_save_fuel_config() != 22757) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // saveNamedPlace lifts an FfiSavedPlace rather than a Boolean, after lowering two strings, two
    // doubles and kind.
    if (lib.uniffi_navi_checksum_func_save_named_place() != 46409) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // saveNamedRoute lowers ten arguments, mixing strings and doubles, and lifts an FfiSavedRoute.
    if (lib.uniffi_navi_checksum_func_save_named_route() != 2557) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_save_network_hut_member() != 63002) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // savePreferOfficialNetworks passes dataDir and a Boolean and lifts a Boolean.
    if (lib.uniffi_navi_checksum_func_save_prefer_official_networks() != 384) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // savePreferPilgrimRoutes has the same shape as the entry above and is checked against its own
    // literal.
    if (lib.uniffi_navi_checksum_func_save_prefer_pilgrim_routes() != 38454) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // saveProfilePoiRadii lowers a TravelProfile and an FfiProfilePoiRadii record, the only save_
    // wrapper here with two values after dataDir.
    if (lib.uniffi_navi_checksum_func_save_profile_poi_radii() != 21915) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_save_surface_routing_mode() != 35875) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // saveTruckRestSettings lowers an FfiTruckRestSettings record after dataDir.
    if (lib.uniffi_navi_checksum_func_save_truck_rest_settings() != 22361) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // saveUseNetworkedCabins passes dataDir and one Boolean and lifts a Boolean.
    if (lib.uniffi_navi_checksum_func_save_use_networked_cabins() != 17203) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // saveUseUnlockedCabins has the same shape as the networked-cabins entry.
    if (lib.uniffi_navi_checksum_func_save_use_unlocked_cabins() != 40653) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // saveVehicleLimits lowers FfiVehicleLimits directly, while planCarRoute passes the same type
    // through an optional converter. Each use is covered by its own entry.
    if (lib.uniffi_navi_checksum_func_save_vehicle_limits() != 30528) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_schools_near_route_corridor_json() != 22414) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // searchPlaces passes a path, a query and a UInt limit and lifts a list of PlaceHit.
    if (lib.uniffi_navi_checksum_func_search_places() != 7030) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // searchPlacesBiased adds two doubles and a visibleRegion string after limit.
    if (lib.uniffi_navi_checksum_func_search_places_biased() != 61033) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // setAcceptAbsurdDetour passes one Boolean and lifts nothing.
    if (lib.uniffi_navi_checksum_func_set_accept_absurd_detour() != 31480) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // setMwmProductionPlannerActive passes one Boolean and lifts nothing.
    if (lib.uniffi_navi_checksum_func_set_mwm_production_planner_active() != 30076) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // setOsmWeeklyReminder passes dataDir and a Boolean and lifts a Boolean.
    if (lib.uniffi_navi_checksum_func_set_osm_weekly_reminder() != 41667) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // setPlaceSearchLocale passes one locale string and lifts nothing.
    if (lib.uniffi_navi_checksum_func_set_place_search_locale() != 64225) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_set_route_plan_timing_enabled() != 46798) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // setTestIndexPhaseSleepMs passes one ULong and lifts nothing.
    if (lib.uniffi_navi_checksum_func_set_test_index_phase_sleep_ms() != 23499) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_set_truck_exceptional_extension_armed() != 54895) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // simSamplesJsonFromLatLon passes coordsJson and a Double speed and lifts a String.
    if (lib.uniffi_navi_checksum_func_sim_samples_json_from_lat_lon() != 36625) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_speed_camera_jurisdiction_allows() != 23705) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_station_timeout_max_s() != 1350) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_suggest_geofabrik_path() != 32713) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // Three travel_profile entries: locks_avoid_motorways, locks_avoid_tunnels and menu_focus.
    if (lib.uniffi_navi_checksum_func_travel_profile_locks_avoid_motorways() != 46678) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_travel_profile_locks_avoid_tunnels() != 11367) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_travel_profile_menu_focus() != 27560) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_update_gps_fix() != 9724) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_warm_country_polys() != 62455) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // Ten weather entries. weather_map_symbols_json is checked later, in the tail.
    if (lib.uniffi_navi_checksum_func_weather_attribution_text() != 11468) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_weather_icon_relative_path() != 62800) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_weather_map_max_symbols() != 47426) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_weather_map_min_pixel_spacing() != 55826) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_weather_map_place_kind() != 9051) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_weather_map_symbols_default_enabled() != 47901) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_weather_map_zoom_max() != 60149) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_weather_plugin_default_enabled() != 43680) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_weather_read_json() != 38271) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_weather_refresh_json() != 16023) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // Method checksums start here and are read and compared exactly like the function ones. Three
    // benshibytepipe methods come first.
    if (lib.uniffi_navi_checksum_method_benshibytepipe_read_bytes() != 30230) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_method_benshibytepipe_shutdown() != 65126) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_method_benshibytepipe_write_bytes() != 36820) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // ffisearchlistener has a single method entry.
    if (lib.uniffi_navi_checksum_method_ffisearchlistener_on_batch() != 3372) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // Seven ffitrackstore method entries follow. The constructor for the same object is checked
    // further down.
    if (lib.uniffi_navi_checksum_method_ffitrackstore_all() != 4996) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_method_ffitrackstore_expire() != 9812) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_method_ffitrackstore_len() != 30467) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_method_ffitrackstore_range_km() != 48800) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_method_ffitrackstore_timeout_s() != 16033) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_method_ffitrackstore_upsert() != 44738) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_method_ffitrackstore_visible() != 53700) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // Four sensorplatform method entries.
    if (lib.uniffi_navi_checksum_method_sensorplatform_is_sensor_available() != 59963) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_method_sensorplatform_latest_sensor_sample() != 67) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_method_sensorplatform_register_sensor() != 6610) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_method_sensorplatform_unregister_sensor() != 27077) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // From here on, the entries no longer follow name order. Each check is independent and throws
    // the same exception, so position does not change whether the library is accepted.
    if (lib.uniffi_navi_checksum_func_current_speed_limit_kmh() != 61695) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_current_speed_kmh() != 26141) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // roadNearInfo lowers three paths, two doubles, a TravelProfile and a Double radius, and lifts
    // FfiRoadNearInfo.
    if (lib.uniffi_navi_checksum_func_road_near_info() != 45277) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_road_label_near() != 22577) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_highway_class_display_label() != 7146) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_format_current_road_label() != 29370) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // Four approach_* entries, with format_approach_distance checked right after them.
    if (lib.uniffi_navi_checksum_func_approach_urgency_m() != 33973) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_approach_appear_m() != 29006) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_approach_hide_m() != 17650) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_approach_phase_for_distance() != 17669) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_format_approach_distance() != 53122) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_haversine_km() != 31445) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_offset_lat_lon_m() != 54993) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // The only constructor checksum in the list. It covers the creation of ffitrackstore objects,
    // whose seven methods are checked above.
    if (lib.uniffi_navi_checksum_constructor_ffitrackstore_new() != 12851) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // Three more poi_lookahead entries, separate from the run in name order above.
    if (lib.uniffi_navi_checksum_func_poi_lookahead_cone_m() != 54943) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_poi_lookahead_cone_half_width_deg() != 7623) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_poi_lookahead_strict_hours_unknown_default() != 3633) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_overspeed_delta_kmh() != 39769) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // Three rasterize entries.
    if (lib.uniffi_navi_checksum_func_rasterize_weather_icon_png() != 47288) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_rasterize_icon_check() != 16993) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_rasterize_icon_png() != 7489) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_format_avoid_motorways_report() != 3772) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_format_route_avoidance_report() != 60187) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_clear_place_index_region_rows() != 33752) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_cancel_in_flight_plan() != 31364) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_ffi_linkage_smoke_test() != 39417) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // Four more cat_plugin entries.
    if (lib.uniffi_navi_checksum_func_cat_plugin_disconnect() != 54151) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_cat_plugin_set_position() != 42511) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_cat_plugin_benshi_gate_product() != 64268) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_cat_plugin_benshi_vr_n76_product_ids() != 46232) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // A cluster_plugin entry checked apart from the eleven above.
    if (lib.uniffi_navi_checksum_func_cluster_plugin_set_guidance_json() != 59000) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // A datex entry checked apart from the five above.
    if (lib.uniffi_navi_checksum_func_datex_refresh_json() != 29700) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // A weather entry checked apart from the ten above.
    if (lib.uniffi_navi_checksum_func_weather_map_symbols_json() != 41779) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // Three more camping_plugin entries, completing that group.
    if (lib.uniffi_navi_checksum_func_camping_plugin_run_suggest() != 30474) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_camping_plugin_camp_here_tonight() != 23095) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_camping_plugin_undo_camp_here_tonight() != 26389) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // nearbyPlaces lowers a path, three doubles and a UInt limit and lifts a list of PlaceHit.
    if (lib.uniffi_navi_checksum_func_nearby_places() != 59976) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_localize_route_streets_from_pmtiles() != 21117) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_clear_localized_route_streets_cache() != 31681) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_geofabrik_latest_pbf_url() != 22172) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_navi_checksum_func_water_pois_along_polyline() != 46436) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // This is the last entry, so returning normally from the function means every check above
    // matched.
    if (lib.uniffi_navi_checksum_func_load_school_pois_json() != 25728) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
}
