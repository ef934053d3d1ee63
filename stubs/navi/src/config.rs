//! Stand-in for the native library navi: the configuration values the core holds (limits,
//! ranges, poll intervals, default hosts and URLs) as plain values.
//!
//! Every URL and host comes from one setting, the environment variable `NAVI_SERVER_BASE`
//! (default `http://127.0.0.1:8700/`), so nothing reaches an outside address.

use std::sync::atomic::{AtomicBool, Ordering};

use crate::abi::export;

const DEFAULT_SERVER_BASE: &str = "http://127.0.0.1:8700/";

/// The server base, always ending in '/'.
pub fn server_base() -> String {
    let base = std::env::var("NAVI_SERVER_BASE").ok().filter(|b| !b.trim().is_empty());
    let mut base = base.unwrap_or_else(|| DEFAULT_SERVER_BASE.to_string()).trim().to_string();
    if !base.ends_with('/') {
        base.push('/');
    }
    base
}

/// A URL under the server base.
pub fn server_url(path: &str) -> String {
    format!("{}{}", server_base(), path.trim_start_matches('/'))
}

/// Host and port of the server base (port 80 when the URL names none).
pub fn server_host_port() -> (String, u16) {
    let base = server_base();
    let rest = base.split("://").nth(1).unwrap_or(&base);
    let authority = rest.split('/').next().unwrap_or("");
    match authority.rsplit_once(':') {
        Some((host, port)) => (host.to_string(), port.parse().unwrap_or(80)),
        None => (authority.to_string(), 80),
    }
}

static ROUTE_PLAN_TIMING: AtomicBool = AtomicBool::new(false);

export! {
    fn uniffi_navi_fn_func_default_pack_server_base_url() -> String {
        server_base()
    }

    fn uniffi_navi_fn_func_geofabrik_latest_pbf_url(geofabrik_region: String) -> String {
        server_url(&format!("{}-latest.osm.pbf", geofabrik_region.trim_matches('/')))
    }

    fn uniffi_navi_fn_func_geofabrik_updates_base_url(geofabrik_region: String) -> String {
        server_url(&format!("{}-updates/", geofabrik_region.trim_matches('/')))
    }

    fn uniffi_navi_fn_func_pmtiles_default_base_url() -> String {
        server_url("pmtiles/")
    }

    fn uniffi_navi_fn_func_pmtiles_planet_url() -> String {
        server_url("pmtiles/planet.pmtiles")
    }

    fn uniffi_navi_fn_func_pmtiles_fallback_planet_url() -> String {
        server_url("pmtiles/planet-fallback.pmtiles")
    }

    fn uniffi_navi_fn_func_long_trip_ors_default_base_url() -> String {
        server_url("ors/")
    }

    fn uniffi_navi_fn_func_long_trip_ors_disclosure() -> String {
        format!("Long trips send the trip's waypoints to the routing server at {}.", server_url("ors/"))
    }

    fn uniffi_navi_fn_func_datex_settings_default_host() -> String {
        server_host_port().0
    }

    fn uniffi_navi_fn_func_datex_settings_default_port() -> u32 {
        server_host_port().1 as u32
    }

    fn uniffi_navi_fn_func_datex_server_poll_secs() -> u64 {
        300
    }

    fn uniffi_navi_fn_func_datex_plugin_default_enabled() -> bool {
        false
    }

    fn uniffi_navi_fn_func_datex_wifi_only_default() -> bool {
        true
    }

    fn uniffi_navi_fn_func_approach_appear_m() -> f64 {
        800.0
    }

    fn uniffi_navi_fn_func_approach_urgency_m() -> f64 {
        200.0
    }

    fn uniffi_navi_fn_func_approach_hide_m() -> f64 {
        30.0
    }

    fn uniffi_navi_fn_func_display_range_min_km() -> f64 {
        1.0
    }

    fn uniffi_navi_fn_func_display_range_max_km() -> f64 {
        200.0
    }

    fn uniffi_navi_fn_func_station_timeout_max_s() -> u64 {
        6 * 3600
    }

    fn uniffi_navi_fn_func_live_hazard_cone_m() -> f64 {
        1500.0
    }

    fn uniffi_navi_fn_func_poi_lookahead_cone_m() -> f64 {
        crate::engine::POI_CONE_M
    }

    fn uniffi_navi_fn_func_poi_lookahead_cone_half_width_deg() -> f64 {
        crate::engine::POI_CONE_HALF_WIDTH_DEG
    }

    fn uniffi_navi_fn_func_poi_lookahead_default_enabled() -> bool {
        true
    }

    fn uniffi_navi_fn_func_poi_lookahead_strict_hours_unknown_default() -> bool {
        false
    }

    fn uniffi_navi_fn_func_osm_update_staleness_days() -> i64 {
        7
    }

    fn uniffi_navi_fn_func_weather_map_zoom_max() -> f64 {
        12.0
    }

    fn uniffi_navi_fn_func_weather_map_max_symbols() -> u32 {
        40
    }

    fn uniffi_navi_fn_func_weather_map_min_pixel_spacing() -> f64 {
        64.0
    }

    fn uniffi_navi_fn_func_weather_map_place_kind() -> String {
        "town".to_string()
    }

    fn uniffi_navi_fn_func_weather_map_symbols_default_enabled() -> bool {
        true
    }

    fn uniffi_navi_fn_func_weather_plugin_default_enabled() -> bool {
        false
    }

    fn uniffi_navi_fn_func_weather_attribution_text() -> String {
        format!("Weather data: {}", server_url("weather/"))
    }

    fn uniffi_navi_fn_func_weather_icon_relative_path(slug: String) -> String {
        format!("weather/{}.png", slug)
    }

    fn uniffi_navi_fn_func_detected_parallelism() -> u32 {
        std::thread::available_parallelism().map(|n| n.get() as u32).unwrap_or(1)
    }

    fn uniffi_navi_fn_func_routing_worker_count() -> u32 {
        std::thread::available_parallelism().map(|n| n.get() as u32).unwrap_or(1).clamp(1, 4)
    }

    fn uniffi_navi_fn_func_route_plan_timing_enabled() -> bool {
        ROUTE_PLAN_TIMING.load(Ordering::Relaxed)
    }

    fn uniffi_navi_fn_func_set_route_plan_timing_enabled(enabled: bool) -> () {
        ROUTE_PLAN_TIMING.store(enabled, Ordering::Relaxed)
    }
}
