/*
 * Declares the native entry points of the navi library for JNA direct mapping and checks, once,
 * that the loaded library fits them before anything else uses it. The object's init binds every
 * external function below to the library named by findLibraryName. It then passes the object to a
 * contract-version check and an API-checksum check, in that order. Each declaration takes no
 * arguments and returns an Int: one contract-version getter and a long list of checksum getters,
 * whose names cover free functions, methods and one constructor. Other code reaches these
 * declarations only through this object, so its first use always runs the registration and both
 * checks first.
 */
package uniffi.navi

import com.sun.jna.Native

// A JNA Library to expose the extern-C FFI definitions.
// This is an implementation detail which will be called internally by the public API.

internal object IntegrityCheckingUniffiLib {

    /**
     * Kotlin compiles an object's init into its class initializer, so it runs exactly once, on the
     * first access to any member, and the JVM makes concurrent first callers wait until it ends.
     * If any step here throws, that first access fails with the exception wrapped in
     * ExceptionInInitializerError. Every later access in the same process then fails with
     * NoClassDefFoundError instead of retrying, so a library that won't load or a failed check
     * leaves this object unusable until the process restarts.
     */
    init {
        // With JNA direct mapping, register loads the library and binds each external function
        // declared in this class to the exported symbol with exactly the same name. The lookup is
        // by name alone: the Kotlin parameter list and Int result are taken as given and are not
        // compared with the native function. If the library can't be loaded, or any single
        // declared name is absent from it, register throws, so one stale declaration anywhere in
        // this list makes the whole object unusable.
        Native.register(IntegrityCheckingUniffiLib::class.java, findLibraryName(componentName = "navi"))
        // This must come after registration, because the checks receive this object, and an
        // external function of it called before register has no native binding and fails. Because
        // the contract-version check runs first, the checksum check never runs if it throws.
        uniffiCheckContractApiVersion(this)
        // Runs last, after registration and the contract check have both returned. Outside callers
        // can't use the object until this call also returns, because any access from another
        // thread waits on this same init.
        uniffiCheckApiChecksums(this)
    }

    // Calling this only forces the object (and its init block) to load.
    internal fun ensureInitialized() {}

    /**
     * Unlike every other declaration here, this name starts with ffi_ rather than uniffi_, and JNA
     * binds it the same way, by its exact spelling. The empty parentheses declare a function with
     * no arguments, and the Int is read as a 32-bit signed C int. The native symbol therefore has
     * to take nothing and return a 32-bit integer for the value to mean anything.
     */
    external fun ffi_navi_uniffi_contract_version(

    ): Int


    /**
     * Every declaration from here to the end follows one pattern: no arguments, an Int result, and
     * a name made of uniffi_navi_checksum_ followed by a kind and an identifier. Since binding is
     * by name, the compiler does not catch a typo or a change of case in a name. Only register
     * catches it, at load time, and it then throws for the whole object.
     */
    external fun uniffi_navi_checksum_func_apply_osm_update(

    ): Int
    external fun uniffi_navi_checksum_func_bind_geofabrik_region(

    ): Int
    external fun uniffi_navi_checksum_func_camping_plugin_capability_sources_json(

    ): Int
    external fun uniffi_navi_checksum_func_camping_plugin_clear_clock_override(

    ): Int
    external fun uniffi_navi_checksum_func_camping_plugin_configure(

    ): Int
    external fun uniffi_navi_checksum_func_camping_plugin_evaluation_backend(

    ): Int
    external fun uniffi_navi_checksum_func_camping_plugin_install_guest(

    ): Int
    external fun uniffi_navi_checksum_func_camping_plugin_is_enabled(

    ): Int
    external fun uniffi_navi_checksum_func_camping_plugin_peek_clock(

    ): Int
    external fun uniffi_navi_checksum_func_camping_plugin_run_isolation_guest(

    ): Int
    external fun uniffi_navi_checksum_func_camping_plugin_session_disabled_reason(

    ): Int
    external fun uniffi_navi_checksum_func_camping_plugin_set_clock_ymd(

    ): Int
    external fun uniffi_navi_checksum_func_camping_plugin_set_enabled(

    ): Int
    external fun uniffi_navi_checksum_func_camping_plugin_set_nav_context(

    ): Int
    external fun uniffi_navi_checksum_func_camping_plugin_set_pack_dirs(

    ): Int
    external fun uniffi_navi_checksum_func_camping_plugin_set_residency_country(

    ): Int
    external fun uniffi_navi_checksum_func_camping_plugin_set_timezone(

    ): Int
    external fun uniffi_navi_checksum_func_camping_plugin_suggest_along_route(

    ): Int
    external fun uniffi_navi_checksum_func_cat_plugin_configure(

    ): Int
    external fun uniffi_navi_checksum_func_cat_plugin_connect_benshi(

    ): Int
    external fun uniffi_navi_checksum_func_cat_plugin_connect_benshi_lab(

    ): Int
    external fun uniffi_navi_checksum_func_cat_plugin_connect_ffi(

    ): Int
    external fun uniffi_navi_checksum_func_cat_plugin_connect_tcp(

    ): Int
    external fun uniffi_navi_checksum_func_cat_plugin_install_guest(

    ): Int
    external fun uniffi_navi_checksum_func_cat_plugin_is_enabled(

    ): Int
    external fun uniffi_navi_checksum_func_cat_plugin_network_follow_json(

    ): Int
    external fun uniffi_navi_checksum_func_cat_plugin_repeater_list_ui_json(

    ): Int
    external fun uniffi_navi_checksum_func_cat_plugin_repeater_query_json(

    ): Int
    external fun uniffi_navi_checksum_func_cat_plugin_set_enabled(

    ): Int
    external fun uniffi_navi_checksum_func_cat_plugin_set_time_scale(

    ): Int
    external fun uniffi_navi_checksum_func_cat_plugin_status_json(

    ): Int
    external fun uniffi_navi_checksum_func_cat_plugin_tick_guest(

    ): Int
    external fun uniffi_navi_checksum_func_cat_plugin_update_repeaters_from_server(

    ): Int
    external fun uniffi_navi_checksum_func_cat_plugin_vfo_set_json(

    ): Int
    /**
     * Names here are matched exactly and case-sensitively against the library's exported symbols.
     * Renaming a Kotlin declaration without the same change on the native side breaks
     * registration, not just calls to that one function.
     */
    external fun uniffi_navi_checksum_func_check_osm_updates(

    ): Int
    external fun uniffi_navi_checksum_func_cluster_assemble_guidance_json(

    ): Int
    external fun uniffi_navi_checksum_func_cluster_plugin_configure(

    ): Int
    external fun uniffi_navi_checksum_func_cluster_plugin_drain_usb_ndjson(

    ): Int
    external fun uniffi_navi_checksum_func_cluster_plugin_get_endpoints(

    ): Int
    external fun uniffi_navi_checksum_func_cluster_plugin_get_sink_kind(

    ): Int
    external fun uniffi_navi_checksum_func_cluster_plugin_install_guest(

    ): Int
    external fun uniffi_navi_checksum_func_cluster_plugin_is_enabled(

    ): Int
    external fun uniffi_navi_checksum_func_cluster_plugin_last_publish_json(

    ): Int
    external fun uniffi_navi_checksum_func_cluster_plugin_set_enabled(

    ): Int
    external fun uniffi_navi_checksum_func_cluster_plugin_set_endpoints(

    ): Int
    external fun uniffi_navi_checksum_func_cluster_plugin_set_sink_kind(

    ): Int
    external fun uniffi_navi_checksum_func_cluster_plugin_tick(

    ): Int
    external fun uniffi_navi_checksum_func_comaps_category_keys(

    ): Int
    external fun uniffi_navi_checksum_func_comaps_category_query(

    ): Int
    external fun uniffi_navi_checksum_func_comaps_leaf_for_point(

    ): Int
    external fun uniffi_navi_checksum_func_comaps_leaves_missing_vehicle_limits(

    ): Int
    external fun uniffi_navi_checksum_func_comaps_native_available(

    ): Int
    external fun uniffi_navi_checksum_func_comaps_poi_category_mappings(

    ): Int
    external fun uniffi_navi_checksum_func_comaps_quick_category_key(

    ): Int
    external fun uniffi_navi_checksum_func_comaps_reverse_geocode(

    ): Int
    external fun uniffi_navi_checksum_func_comaps_route_once(

    ): Int
    external fun uniffi_navi_checksum_func_comaps_search_cancel(

    ): Int
    external fun uniffi_navi_checksum_func_comaps_search_clear_viewport(

    ): Int
    external fun uniffi_navi_checksum_func_comaps_search_enabled(

    ): Int
    external fun uniffi_navi_checksum_func_comaps_search_merge(

    ): Int
    external fun uniffi_navi_checksum_func_comaps_search_set_locale(

    ): Int
    external fun uniffi_navi_checksum_func_comaps_search_set_position(

    ): Int
    external fun uniffi_navi_checksum_func_comaps_search_set_viewport(

    ): Int
    external fun uniffi_navi_checksum_func_comaps_search_start(

    ): Int
    external fun uniffi_navi_checksum_func_comaps_session_cancel(

    ): Int
    external fun uniffi_navi_checksum_func_comaps_session_close(

    ): Int
    external fun uniffi_navi_checksum_func_comaps_session_is_open(

    ): Int
    external fun uniffi_navi_checksum_func_comaps_session_open(

    ): Int
    external fun uniffi_navi_checksum_func_comaps_session_route(

    ): Int
    external fun uniffi_navi_checksum_func_comaps_session_set_avoid_options(

    ): Int
    external fun uniffi_navi_checksum_func_comaps_session_set_bike_wetland(

    ): Int
    external fun uniffi_navi_checksum_func_comaps_session_set_optimize(

    ): Int
    external fun uniffi_navi_checksum_func_comaps_session_set_turns_locale(

    ): Int
    external fun uniffi_navi_checksum_func_comaps_session_set_vehicle(

    ): Int
    external fun uniffi_navi_checksum_func_comaps_session_snap_suggestion(

    ): Int
    external fun uniffi_navi_checksum_func_comaps_set_platform_locked(

    ): Int
    external fun uniffi_navi_checksum_func_convert_progress_clear(

    ): Int
    external fun uniffi_navi_checksum_func_convert_progress_snapshot(

    ): Int
    external fun uniffi_navi_checksum_func_corridor_skeleton_is_ready(

    ): Int
    external fun uniffi_navi_checksum_func_corridor_skeleton_progress_snapshot(

    ): Int
    external fun uniffi_navi_checksum_func_country_iso_at(

    ): Int
    external fun uniffi_navi_checksum_func_country_polys_ready(

    ): Int
    external fun uniffi_navi_checksum_func_datex_plugin_default_enabled(

    ): Int
    external fun uniffi_navi_checksum_func_datex_server_poll_secs(

    ): Int
    external fun uniffi_navi_checksum_func_datex_settings_default_host(

    ): Int
    external fun uniffi_navi_checksum_func_datex_settings_default_port(

    ): Int
    external fun uniffi_navi_checksum_func_datex_wifi_only_default(

    ): Int
    external fun uniffi_navi_checksum_func_decide_region_acquisition(

    ): Int
    external fun uniffi_navi_checksum_func_default_pack_server_base_url(

    ): Int
    external fun uniffi_navi_checksum_func_delete_saved_place(

    ): Int
    external fun uniffi_navi_checksum_func_delete_saved_route(

    ): Int
    external fun uniffi_navi_checksum_func_detected_parallelism(

    ): Int
    external fun uniffi_navi_checksum_func_discover_pack_catalog(

    ): Int
    external fun uniffi_navi_checksum_func_display_range_max_km(

    ): Int
    external fun uniffi_navi_checksum_func_display_range_min_km(

    ): Int
    external fun uniffi_navi_checksum_func_download_progress_clear(

    ): Int
    external fun uniffi_navi_checksum_func_download_progress_snapshot(

    ): Int
    external fun uniffi_navi_checksum_func_eco_mode_default(

    ): Int
    external fun uniffi_navi_checksum_func_eco_mode_toggleable(

    ): Int
    external fun uniffi_navi_checksum_func_elevation_at(

    ): Int
    external fun uniffi_navi_checksum_func_ensure_corridor_skeleton(

    ): Int
    external fun uniffi_navi_checksum_func_ensure_ferry_sidecar(

    ): Int
    external fun uniffi_navi_checksum_func_ensure_indexed_maps(

    ): Int
    external fun uniffi_navi_checksum_func_ensure_live_hazards_loaded(

    ): Int
    external fun uniffi_navi_checksum_func_ensure_pack_region_place_index(

    ): Int
    external fun uniffi_navi_checksum_func_ensure_place_index(

    ): Int
    external fun uniffi_navi_checksum_func_ensure_place_index_for_pack_region(

    ): Int
    external fun uniffi_navi_checksum_func_ensure_poi_lookahead_covering(

    ): Int
    external fun uniffi_navi_checksum_func_ensure_poi_lookahead_loaded(

    ): Int
    external fun uniffi_navi_checksum_func_export_saved_route_gpx(

    ): Int
    external fun uniffi_navi_checksum_func_ferry_sidecar_is_ready(

    ): Int
    external fun uniffi_navi_checksum_func_ferry_sidecar_progress_snapshot(

    ): Int
    external fun uniffi_navi_checksum_func_foreground_plan_active(

    ): Int
    /**
     * Each call goes straight into native code and returns the Int that the native function
     * produced. Nothing in this object caches, checks or converts it, so callers get the raw value
     * on every call.
     */
    external fun uniffi_navi_checksum_func_foreground_plan_enter(

    ): Int
    external fun uniffi_navi_checksum_func_foreground_plan_leave(

    ): Int
    external fun uniffi_navi_checksum_func_geofabrik_path_for_pbf_name(

    ): Int
    external fun uniffi_navi_checksum_func_geofabrik_updates_base_url(

    ): Int
    external fun uniffi_navi_checksum_func_gpx_parse_json(

    ): Int
    external fun uniffi_navi_checksum_func_imu_plugin_android_sensor_types(

    ): Int
    external fun uniffi_navi_checksum_func_imu_plugin_calibration_instruction(

    ): Int
    external fun uniffi_navi_checksum_func_imu_plugin_configure(

    ): Int
    external fun uniffi_navi_checksum_func_imu_plugin_install_guest(

    ): Int
    external fun uniffi_navi_checksum_func_imu_plugin_is_enabled(

    ): Int
    external fun uniffi_navi_checksum_func_imu_plugin_registered_sensor_codes(

    ): Int
    external fun uniffi_navi_checksum_func_imu_plugin_release_sensors(

    ): Int
    external fun uniffi_navi_checksum_func_imu_plugin_request_calibrate(

    ): Int
    external fun uniffi_navi_checksum_func_imu_plugin_request_reset(

    ): Int
    external fun uniffi_navi_checksum_func_imu_plugin_sensor_codes(

    ): Int
    external fun uniffi_navi_checksum_func_imu_plugin_session_disabled_reason(

    ): Int
    external fun uniffi_navi_checksum_func_imu_plugin_set_enabled(

    ): Int
    external fun uniffi_navi_checksum_func_imu_plugin_tick(

    ): Int
    external fun uniffi_navi_checksum_func_indexed_maps_status(

    ): Int
    external fun uniffi_navi_checksum_func_init_native_logging(

    ): Int
    external fun uniffi_navi_checksum_func_last_gps_fix(

    ): Int
    external fun uniffi_navi_checksum_func_list_saved_places(

    ): Int
    external fun uniffi_navi_checksum_func_list_saved_routes(

    ): Int
    external fun uniffi_navi_checksum_func_live_hazard_cone_children_warning_json(

    ): Int
    external fun uniffi_navi_checksum_func_live_hazard_cone_m(

    ): Int
    external fun uniffi_navi_checksum_func_live_hazard_cone_road_sign_warning_json(

    ): Int
    external fun uniffi_navi_checksum_func_live_hazard_cone_speed_camera_warning_json(

    ): Int
    external fun uniffi_navi_checksum_func_live_hazards_children_json(

    ): Int
    /**
     * The json suffix belongs only to the symbol name: the declared result is still an Int, and
     * JNA reads back exactly the declared type, whatever the name contains.
     */
    external fun uniffi_navi_checksum_func_live_hazards_ingest_from_json(

    ): Int
    external fun uniffi_navi_checksum_func_live_hazards_road_signs_json(

    ): Int
    external fun uniffi_navi_checksum_func_live_hazards_speed_cameras_json(

    ): Int
    external fun uniffi_navi_checksum_func_live_speed_limit_cone_json(

    ): Int
    external fun uniffi_navi_checksum_func_load_avoid_ferries(

    ): Int
    external fun uniffi_navi_checksum_func_load_bike_capability(

    ): Int
    external fun uniffi_navi_checksum_func_load_car_rest_settings(

    ): Int
    external fun uniffi_navi_checksum_func_load_ebike_config(

    ): Int
    external fun uniffi_navi_checksum_func_load_ev_car_config(

    ): Int
    external fun uniffi_navi_checksum_func_load_fuel_config(

    ): Int
    external fun uniffi_navi_checksum_func_load_network_hut_member(

    ): Int
    external fun uniffi_navi_checksum_func_load_prefer_official_networks(

    ): Int
    external fun uniffi_navi_checksum_func_load_prefer_pilgrim_routes(

    ): Int
    external fun uniffi_navi_checksum_func_load_profile_poi_radii(

    ): Int
    external fun uniffi_navi_checksum_func_load_road_signs_json(

    ): Int
    external fun uniffi_navi_checksum_func_load_speed_bumps_json(

    ): Int
    external fun uniffi_navi_checksum_func_load_speed_cameras_json(

    ): Int
    external fun uniffi_navi_checksum_func_load_surface_routing_mode(

    ): Int
    external fun uniffi_navi_checksum_func_load_truck_rest_settings(

    ): Int
    external fun uniffi_navi_checksum_func_load_use_networked_cabins(

    ): Int
    external fun uniffi_navi_checksum_func_load_use_unlocked_cabins(

    ): Int
    external fun uniffi_navi_checksum_func_load_vehicle_limits(

    ): Int
    external fun uniffi_navi_checksum_func_long_trip_ordered_regions_json(

    ): Int
    external fun uniffi_navi_checksum_func_long_trip_ors_default_base_url(

    ): Int
    external fun uniffi_navi_checksum_func_long_trip_ors_disclosure(

    ): Int
    external fun uniffi_navi_checksum_func_long_trip_ors_request_body_json(

    ): Int
    /**
     * The declarations with func_ in their name are sorted by name, from apply_osm_update to
     * weather_refresh_json. Declaration order has no effect on binding, since register matches by
     * name, so the sort only helps a reader find an entry.
     */
    external fun uniffi_navi_checksum_func_mwm_install_cancel(

    ): Int
    external fun uniffi_navi_checksum_func_mwm_install_leaves(

    ): Int
    external fun uniffi_navi_checksum_func_mwm_install_progress(

    ): Int
    external fun uniffi_navi_checksum_func_mwm_installed(

    ): Int
    external fun uniffi_navi_checksum_func_mwm_list_regions(

    ): Int
    external fun uniffi_navi_checksum_func_mwm_migration_discard(

    ): Int
    external fun uniffi_navi_checksum_func_mwm_migration_forget_kept(

    ): Int
    external fun uniffi_navi_checksum_func_mwm_migration_kept_regions(

    ): Int
    external fun uniffi_navi_checksum_func_mwm_migration_later_until(

    ): Int
    external fun uniffi_navi_checksum_func_mwm_migration_old_maps_decision(

    ): Int
    external fun uniffi_navi_checksum_func_mwm_migration_pause(

    ): Int
    external fun uniffi_navi_checksum_func_mwm_migration_plan(

    ): Int
    external fun uniffi_navi_checksum_func_mwm_migration_progress(

    ): Int
    external fun uniffi_navi_checksum_func_mwm_migration_remind_later(

    ): Int
    external fun uniffi_navi_checksum_func_mwm_migration_run(

    ): Int
    external fun uniffi_navi_checksum_func_mwm_migration_running(

    ): Int
    external fun uniffi_navi_checksum_func_mwm_migration_set_status(

    ): Int
    external fun uniffi_navi_checksum_func_mwm_migration_set_wifi_only(

    ): Int
    external fun uniffi_navi_checksum_func_mwm_migration_should_offer(

    ): Int
    external fun uniffi_navi_checksum_func_mwm_migration_start(

    ): Int
    external fun uniffi_navi_checksum_func_mwm_migration_state(

    ): Int
    external fun uniffi_navi_checksum_func_mwm_migration_verify(

    ): Int
    external fun uniffi_navi_checksum_func_mwm_production_planner_active(

    ): Int
    external fun uniffi_navi_checksum_func_mwm_storage_delete_block_reason(

    ): Int
    external fun uniffi_navi_checksum_func_mwm_storage_delete_leaf(

    ): Int
    external fun uniffi_navi_checksum_func_mwm_storage_delete_old_releases(

    ): Int
    external fun uniffi_navi_checksum_func_mwm_storage_summary(

    ): Int
    external fun uniffi_navi_checksum_func_named_buildings_in_bbox(

    ): Int
    external fun uniffi_navi_checksum_func_nearest_road_sign_warning_json(

    ): Int
    external fun uniffi_navi_checksum_func_nearest_school_proximity_warning_json(

    ): Int
    external fun uniffi_navi_checksum_func_nearest_speed_camera_warning_json(

    ): Int
    external fun uniffi_navi_checksum_func_osm_update_staleness_days(

    ): Int
    external fun uniffi_navi_checksum_func_osm_weekly_reminder_due(

    ): Int
    external fun uniffi_navi_checksum_func_pack_path_covered_by_ready_ids(

    ): Int
    external fun uniffi_navi_checksum_func_place_index_build_lock_acquire(

    ): Int
    external fun uniffi_navi_checksum_func_place_index_build_lock_release(

    ): Int
    external fun uniffi_navi_checksum_func_place_index_checkpoint_truncate(

    ): Int
    external fun uniffi_navi_checksum_func_place_index_has_entries(

    ): Int
    external fun uniffi_navi_checksum_func_place_index_mark_incomplete_after_wal_quarantine(

    ): Int
    external fun uniffi_navi_checksum_func_place_index_query_readonly(

    ): Int
    external fun uniffi_navi_checksum_func_place_index_recover_wal(

    ): Int
    external fun uniffi_navi_checksum_func_place_index_source_sha256(

    ): Int
    external fun uniffi_navi_checksum_func_place_index_take_wal_quarantine_rebuild_regions(

    ): Int
    external fun uniffi_navi_checksum_func_place_index_vacuum_into(

    ): Int
    /**
     * plan_car_route and plan_car_route_at are two separate symbols. Register looks up whole
     * names, so a name that is a prefix of another still binds only to its own symbol, never to
     * the longer one.
     */
    external fun uniffi_navi_checksum_func_plan_car_route(

    ): Int
    external fun uniffi_navi_checksum_func_plan_car_route_at(

    ): Int
    external fun uniffi_navi_checksum_func_plan_hiking_route(

    ): Int
    external fun uniffi_navi_checksum_func_plan_progress_clear(

    ): Int
    external fun uniffi_navi_checksum_func_plan_progress_snapshot(

    ): Int
    external fun uniffi_navi_checksum_func_pmtiles_cancel_job(

    ): Int
    external fun uniffi_navi_checksum_func_pmtiles_default_base_url(

    ): Int
    external fun uniffi_navi_checksum_func_pmtiles_delete_job(

    ): Int
    external fun uniffi_navi_checksum_func_pmtiles_fallback_planet_url(

    ): Int
    external fun uniffi_navi_checksum_func_pmtiles_get_job(

    ): Int
    external fun uniffi_navi_checksum_func_pmtiles_get_tile(

    ): Int
    external fun uniffi_navi_checksum_func_pmtiles_list_covering(

    ): Int
    external fun uniffi_navi_checksum_func_pmtiles_list_jobs(

    ): Int
    external fun uniffi_navi_checksum_func_pmtiles_pause_job(

    ): Int
    external fun uniffi_navi_checksum_func_pmtiles_planet_url(

    ): Int
    external fun uniffi_navi_checksum_func_pmtiles_queue_dem_region(

    ): Int
    external fun uniffi_navi_checksum_func_pmtiles_queue_region(

    ): Int
    external fun uniffi_navi_checksum_func_pmtiles_queue_world_overview(

    ): Int
    external fun uniffi_navi_checksum_func_pmtiles_recheck_rejected(

    ): Int
    external fun uniffi_navi_checksum_func_pmtiles_region_bbox(

    ): Int
    external fun uniffi_navi_checksum_func_pmtiles_region_key(

    ): Int
    external fun uniffi_navi_checksum_func_pmtiles_resume_job(

    ): Int
    external fun uniffi_navi_checksum_func_pmtiles_run_job(

    ): Int
    external fun uniffi_navi_checksum_func_poi_lookahead_default_enabled(

    ): Int
    external fun uniffi_navi_checksum_func_poi_lookahead_ingest_from_json(

    ): Int
    external fun uniffi_navi_checksum_func_poi_lookahead_query_json(

    ): Int
    external fun uniffi_navi_checksum_func_provision_region_data(

    ): Int
    external fun uniffi_navi_checksum_func_regions_cover_point(

    ): Int
    external fun uniffi_navi_checksum_func_rename_saved_place(

    ): Int
    external fun uniffi_navi_checksum_func_request_idle_pause(

    ): Int
    external fun uniffi_navi_checksum_func_resolve_speed_limit_kmh(

    ): Int
    external fun uniffi_navi_checksum_func_road_sign_jurisdiction_allows(

    ): Int
    external fun uniffi_navi_checksum_func_route_plan_timing_enabled(

    ): Int
    external fun uniffi_navi_checksum_func_route_to_gpx(

    ): Int
    external fun uniffi_navi_checksum_func_routing_worker_count(

    ): Int
    external fun uniffi_navi_checksum_func_run_car_corridor_pipeline(

    ): Int
    external fun uniffi_navi_checksum_func_run_car_corridor_smoke_test(

    ): Int
    external fun uniffi_navi_checksum_func_save_avoid_ferries(

    ): Int
    external fun uniffi_navi_checksum_func_save_bike_capability(

    ): Int
    external fun uniffi_navi_checksum_func_save_car_rest_settings(

    ): Int
    external fun uniffi_navi_checksum_func_save_ebike_config(

    ): Int
    external fun uniffi_navi_checksum_func_save_ev_car_config(

    ): Int
    external fun uniffi_navi_checksum_func_save_fuel_config(

    ): Int
    external fun uniffi_navi_checksum_func_save_named_place(

    ): Int
    external fun uniffi_navi_checksum_func_save_named_route(

    ): Int
    external fun uniffi_navi_checksum_func_save_network_hut_member(

    ): Int
    external fun uniffi_navi_checksum_func_save_prefer_official_networks(

    ): Int
    external fun uniffi_navi_checksum_func_save_prefer_pilgrim_routes(

    ): Int
    external fun uniffi_navi_checksum_func_save_profile_poi_radii(

    ): Int
    external fun uniffi_navi_checksum_func_save_surface_routing_mode(

    ): Int
    external fun uniffi_navi_checksum_func_save_truck_rest_settings(

    ): Int
    external fun uniffi_navi_checksum_func_save_use_networked_cabins(

    ): Int
    external fun uniffi_navi_checksum_func_save_use_unlocked_cabins(

    ): Int
    external fun uniffi_navi_checksum_func_save_vehicle_limits(

    ): Int
    external fun uniffi_navi_checksum_func_schools_near_route_corridor_json(

    ): Int
    external fun uniffi_navi_checksum_func_search_places(

    ): Int
    external fun uniffi_navi_checksum_func_search_places_biased(

    ): Int
    external fun uniffi_navi_checksum_func_set_accept_absurd_detour(

    ): Int
    external fun uniffi_navi_checksum_func_set_mwm_production_planner_active(

    ): Int
    external fun uniffi_navi_checksum_func_set_osm_weekly_reminder(

    ): Int
    external fun uniffi_navi_checksum_func_set_place_search_locale(

    ): Int
    external fun uniffi_navi_checksum_func_set_route_plan_timing_enabled(

    ): Int
    external fun uniffi_navi_checksum_func_set_test_index_phase_sleep_ms(

    ): Int
    external fun uniffi_navi_checksum_func_set_truck_exceptional_extension_armed(

    ): Int
    external fun uniffi_navi_checksum_func_sim_samples_json_from_lat_lon(

    ): Int
    external fun uniffi_navi_checksum_func_speed_camera_jurisdiction_allows(

    ): Int
    external fun uniffi_navi_checksum_func_station_timeout_max_s(

    ): Int
    external fun uniffi_navi_checksum_func_suggest_geofabrik_path(

    ): Int
    external fun uniffi_navi_checksum_func_travel_profile_locks_avoid_motorways(

    ): Int
    external fun uniffi_navi_checksum_func_travel_profile_locks_avoid_tunnels(

    ): Int
    external fun uniffi_navi_checksum_func_travel_profile_menu_focus(

    ): Int
    external fun uniffi_navi_checksum_func_update_gps_fix(

    ): Int
    external fun uniffi_navi_checksum_func_warm_country_polys(

    ): Int
    external fun uniffi_navi_checksum_func_weather_attribution_text(

    ): Int
    external fun uniffi_navi_checksum_func_weather_icon_relative_path(

    ): Int
    external fun uniffi_navi_checksum_func_weather_map_max_symbols(

    ): Int
    external fun uniffi_navi_checksum_func_weather_map_min_pixel_spacing(

    ): Int
    external fun uniffi_navi_checksum_func_weather_map_place_kind(

    ): Int
    external fun uniffi_navi_checksum_func_weather_map_symbols_default_enabled(

    ): Int
    external fun uniffi_navi_checksum_func_weather_map_zoom_max(

    ): Int
    external fun uniffi_navi_checksum_func_weather_plugin_default_enabled(

    ): Int
    external fun uniffi_navi_checksum_func_weather_read_json(

    ): Int
    external fun uniffi_navi_checksum_func_weather_refresh_json(

    ): Int
    /**
     * The entries with method_ in the name follow the func_ run, grouped by the word after method_
     * and then sorted by member. They bind exactly like the func_ entries, so their kind changes
     * nothing about how register treats them.
     */
    external fun uniffi_navi_checksum_method_benshibytepipe_read_bytes(

    ): Int
    external fun uniffi_navi_checksum_method_benshibytepipe_shutdown(

    ): Int
    external fun uniffi_navi_checksum_method_benshibytepipe_write_bytes(

    ): Int
    external fun uniffi_navi_checksum_method_ffisearchlistener_on_batch(

    ): Int
    external fun uniffi_navi_checksum_method_ffitrackstore_all(

    ): Int
    external fun uniffi_navi_checksum_method_ffitrackstore_expire(

    ): Int
    external fun uniffi_navi_checksum_method_ffitrackstore_len(

    ): Int
    external fun uniffi_navi_checksum_method_ffitrackstore_range_km(

    ): Int
    external fun uniffi_navi_checksum_method_ffitrackstore_timeout_s(

    ): Int
    external fun uniffi_navi_checksum_method_ffitrackstore_upsert(

    ): Int
    external fun uniffi_navi_checksum_method_ffitrackstore_visible(

    ): Int
    external fun uniffi_navi_checksum_method_sensorplatform_is_sensor_available(

    ): Int
    external fun uniffi_navi_checksum_method_sensorplatform_latest_sensor_sample(

    ): Int
    external fun uniffi_navi_checksum_method_sensorplatform_register_sensor(

    ): Int
    external fun uniffi_navi_checksum_method_sensorplatform_unregister_sensor(

    ): Int
    /**
     * From here, func_ entries appear again, no longer sorted by name, with one constructor_ entry
     * among them. Before adding a declaration, search this tail as well as the sorted run above.
     * The Kotlin compiler rejects two declarations in one object that have the same name and no
     * parameters, treating them as conflicting.
     */
    external fun uniffi_navi_checksum_func_current_speed_limit_kmh(

    ): Int
    external fun uniffi_navi_checksum_func_current_speed_kmh(

    ): Int
    external fun uniffi_navi_checksum_func_road_near_info(

    ): Int
    external fun uniffi_navi_checksum_func_road_label_near(

    ): Int
    external fun uniffi_navi_checksum_func_highway_class_display_label(

    ): Int
    external fun uniffi_navi_checksum_func_format_current_road_label(

    ): Int
    external fun uniffi_navi_checksum_func_approach_urgency_m(

    ): Int
    external fun uniffi_navi_checksum_func_approach_appear_m(

    ): Int
    external fun uniffi_navi_checksum_func_approach_hide_m(

    ): Int
    external fun uniffi_navi_checksum_func_approach_phase_for_distance(

    ): Int
    external fun uniffi_navi_checksum_func_format_approach_distance(

    ): Int
    external fun uniffi_navi_checksum_func_haversine_km(

    ): Int
    external fun uniffi_navi_checksum_func_offset_lat_lon_m(

    ): Int
    /**
     * This is the only entry whose kind is constructor_. Register binds it like all the others: by
     * name, with no arguments and an Int result.
     */
    external fun uniffi_navi_checksum_constructor_ffitrackstore_new(

    ): Int
    external fun uniffi_navi_checksum_func_poi_lookahead_cone_m(

    ): Int
    external fun uniffi_navi_checksum_func_poi_lookahead_cone_half_width_deg(

    ): Int
    external fun uniffi_navi_checksum_func_poi_lookahead_strict_hours_unknown_default(

    ): Int
    external fun uniffi_navi_checksum_func_overspeed_delta_kmh(

    ): Int
    external fun uniffi_navi_checksum_func_rasterize_weather_icon_png(

    ): Int
    external fun uniffi_navi_checksum_func_rasterize_icon_check(

    ): Int
    external fun uniffi_navi_checksum_func_rasterize_icon_png(

    ): Int
    external fun uniffi_navi_checksum_func_format_avoid_motorways_report(

    ): Int
    external fun uniffi_navi_checksum_func_format_route_avoidance_report(

    ): Int
    external fun uniffi_navi_checksum_func_clear_place_index_region_rows(

    ): Int
    external fun uniffi_navi_checksum_func_cancel_in_flight_plan(

    ): Int
    external fun uniffi_navi_checksum_func_ffi_linkage_smoke_test(

    ): Int
    external fun uniffi_navi_checksum_func_cat_plugin_disconnect(

    ): Int
    external fun uniffi_navi_checksum_func_cat_plugin_set_position(

    ): Int
    external fun uniffi_navi_checksum_func_cat_plugin_benshi_gate_product(

    ): Int
    external fun uniffi_navi_checksum_func_cat_plugin_benshi_vr_n76_product_ids(

    ): Int
    external fun uniffi_navi_checksum_func_cluster_plugin_set_guidance_json(

    ): Int
    external fun uniffi_navi_checksum_func_datex_refresh_json(

    ): Int
    external fun uniffi_navi_checksum_func_weather_map_symbols_json(

    ): Int
    external fun uniffi_navi_checksum_func_camping_plugin_run_suggest(

    ): Int
    external fun uniffi_navi_checksum_func_camping_plugin_camp_here_tonight(

    ): Int
    external fun uniffi_navi_checksum_func_camping_plugin_undo_camp_here_tonight(

    ): Int
    external fun uniffi_navi_checksum_func_nearby_places(

    ): Int
    external fun uniffi_navi_checksum_func_localize_route_streets_from_pmtiles(

    ): Int
    external fun uniffi_navi_checksum_func_clear_localized_route_streets_cache(

    ): Int
    external fun uniffi_navi_checksum_func_geofabrik_latest_pbf_url(

    ): Int
    external fun uniffi_navi_checksum_func_water_pois_along_polyline(

    ): Int
    /**
     * Nothing follows this declaration but the end of the object, so new entries can be added
     * after it. Every name added anywhere in this object must exist in the loaded library, or
     * register throws during init and the object can't be used.
     */
    external fun uniffi_navi_checksum_func_load_school_pois_json(

    ): Int

}
