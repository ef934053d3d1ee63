//! Stand-in for the native library navi: the engine calls (place index, search, the map
//! session, roads, routing, hazards, POIs along the way, weather).
//!
//! The real core embeds a map and routing engine; until the stand-in's plain engine lands
//! (issue "stubs/navi: plain engine work") each engine call gives the empty or failure answer
//! its Kotlin caller handles. What needs no map data is done for real: the search merge, the
//! category labels, the build lock, the search listener's batches, and the hazards and POIs the
//! app hands over (kept, counted and queried by position and heading).

use std::sync::atomic::{AtomicBool, AtomicU64, Ordering};
use std::sync::Mutex;

use crate::abi::export;
use crate::callbacks::ForeignSearchListener;
use crate::geo::{bearing_deg, haversine_m, heading_diff_deg};
use crate::json::{obj, Json};
use crate::types::*;

pub const POI_CONE_M: f64 = 5_000.0;
pub const POI_CONE_HALF_WIDTH_DEG: f64 = 35.0;
const HAZARD_CONE_M: f64 = 1_500.0;
const HAZARD_CONE_HALF_WIDTH_DEG: f64 = 30.0;
/// Hits this close with the same name are one place.
const MERGE_SAME_PLACE_M: f64 = 150.0;

/// What the map session calls set.
#[derive(Default)]
struct Session {
    open: bool,
    storage_path: String,
    map_files: Vec<String>,
    search_locale: String,
    position: Option<(f64, f64)>,
    viewport: Option<(f64, f64, f64, f64)>,
    avoid_toll: bool,
    avoid_motorway: bool,
    avoid_ferry: bool,
    avoid_dirty: bool,
    bike_wetland: bool,
    optimize: Option<FfiComapsOptimize>,
    turns_locale: String,
    vehicle: FfiVehicleLimits,
    platform_locked: bool,
}

static SESSION: Mutex<Option<Session>> = Mutex::new(None);

fn with_session<T>(f: impl FnOnce(&mut Session) -> T) -> T {
    let mut guard = SESSION.lock().unwrap();
    f(guard.get_or_insert_with(Session::default))
}

static PLACE_SEARCH_LOCALE: Mutex<String> = Mutex::new(String::new());
static BUILD_LOCK: AtomicBool = AtomicBool::new(false);
static WAL_QUARANTINE_REGIONS: Mutex<Vec<String>> = Mutex::new(Vec::new());
static NEXT_SEARCH_ID: AtomicU64 = AtomicU64::new(1);
static CANCELLED_SEARCHES: Mutex<Vec<u64>> = Mutex::new(Vec::new());
static FOREGROUND_PLANS: AtomicU64 = AtomicU64::new(0);
static PLAN_CANCELLED: AtomicBool = AtomicBool::new(false);
static MWM_PLANNER_ACTIVE: AtomicBool = AtomicBool::new(false);
static ACCEPT_ABSURD_DETOUR: AtomicBool = AtomicBool::new(false);
static IDLE_PAUSE_REQUESTED: AtomicBool = AtomicBool::new(false);
static TEST_INDEX_PHASE_SLEEP_MS: AtomicU64 = AtomicU64::new(0);

/// The live hazards the app handed over (`live_hazards_ingest_from_json`), by kind.
#[derive(Default)]
struct Hazards {
    key: String,
    signs: Vec<Json>,
    cameras: Vec<Json>,
    children: Vec<Json>,
    bumps: Vec<Json>,
}

static HAZARDS: Mutex<Option<Hazards>> = Mutex::new(None);

/// POIs for the look-ahead, by the key they were ingested under.
static POIS: Mutex<Vec<(String, Vec<Json>)>> = Mutex::new(Vec::new());

fn json_list(text: &str) -> Vec<Json> {
    match Json::parse(text) {
        Ok(Json::Array(items)) => items,
        Ok(other) => other.get("items").or_else(|| other.get("features")).map(|l| l.as_array().to_vec()).unwrap_or_default(),
        Err(_) => Vec::new(),
    }
}

/// Items ahead of the position within the cone (all around without a heading), nearest first,
/// each with `distance_m` and `bearing_deg` added.
fn ahead(items: &[Json], lat: f64, lon: f64, heading: Option<f64>, cone_m: f64, half_width_deg: f64) -> Vec<Json> {
    let mut found: Vec<(f64, Json)> = items
        .iter()
        .filter_map(|item| {
            let (la, lo) = item.lat_lon()?;
            let d = haversine_m(lat, lon, la, lo);
            let b = bearing_deg(lat, lon, la, lo);
            let in_cone = heading.map_or(true, |h| d < 1.0 || heading_diff_deg(h, b) <= half_width_deg);
            if d > cone_m || !in_cone {
                return None;
            }
            let mut item = item.clone();
            if let Json::Object(entries) = &mut item {
                entries.push(("distance_m".to_string(), d.into()));
                entries.push(("bearing_deg".to_string(), b.into()));
            }
            Some((d, item))
        })
        .collect();
    found.sort_by(|a, b| a.0.partial_cmp(&b.0).unwrap_or(std::cmp::Ordering::Equal));
    found.into_iter().map(|(_, item)| item).collect()
}

fn hazard_warning(kind: impl Fn(&Hazards) -> &Vec<Json>, lat: f64, lon: f64, heading: Option<f64>) -> String {
    let guard = HAZARDS.lock().unwrap();
    let items = guard.as_ref().map(|h| kind(h).clone()).unwrap_or_default();
    match ahead(&items, lat, lon, heading, HAZARD_CONE_M, HAZARD_CONE_HALF_WIDTH_DEG).into_iter().next() {
        Some(item) => obj(vec![("found", true.into()), ("item", item)]).to_text(),
        None => obj(vec![("found", false.into())]).to_text(),
    }
}

fn poi_stats(records: usize) -> FfiPoiLookaheadLoadStats {
    FfiPoiLookaheadLoadStats { records: records as u32, cone_m: POI_CONE_M, half_width_deg: POI_CONE_HALF_WIDTH_DEG }
}

fn same_place(a: &FfiSearchHit, b: &FfiSearchHit) -> bool {
    a.name.trim().to_lowercase() == b.name.trim().to_lowercase() && haversine_m(a.lat, a.lon, b.lat, b.lon) <= MERGE_SAME_PLACE_M
}

/// Both lists in order, a hit that names the same place as an earlier one folded into it (its
/// source added to `merged_sources`), at most `limit`.
fn merge_hits(first: Vec<FfiSearchHit>, second: Vec<FfiSearchHit>, limit: usize) -> Vec<FfiSearchHit> {
    let mut out: Vec<FfiSearchHit> = Vec::new();
    for hit in first.into_iter().chain(second) {
        match out.iter_mut().find(|kept| same_place(kept, &hit)) {
            Some(kept) => {
                for source in std::iter::once(hit.source.clone()).chain(hit.merged_sources.clone()) {
                    if source != kept.source && !kept.merged_sources.contains(&source) {
                        kept.merged_sources.push(source);
                    }
                }
            }
            None => out.push(hit),
        }
    }
    out.truncate(limit);
    out
}

/// The readable label of a category key ("category_fuel_station" → "Fuel station").
fn category_label(key: &str) -> String {
    let words = key.trim().trim_start_matches("category_").replace('_', " ");
    let mut chars = words.chars();
    match chars.next() {
        Some(first) => first.to_uppercase().chain(chars).collect(),
        None => String::new(),
    }
}

const CATEGORY_KEYS: [&str; 12] = [
    "category_eat", "category_food", "category_hotel", "category_parking", "category_fuel",
    "category_charging_station", "category_toilets", "category_water", "category_campsite",
    "category_shopping", "category_hospital", "category_tourism",
];

fn route_failure(kind: &str, pbf_path: &str, toll_policy: &str) -> CorridorRouteResult {
    CorridorRouteResult {
        report: format!("TEST_KIND={}\nFAIL: no route network could be read from {}\n", kind, pbf_path),
        toll_policy: toll_policy.to_string(),
        route_segments_json: "[]".to_string(),
        break_pois_json: "[]".to_string(),
        days_json: "[]".to_string(),
        sim_samples_json: "[]".to_string(),
        maneuvers_json: "[]".to_string(),
        pad_attempts_json: "[]".to_string(),
        search_terminate_reason: "no_graph".to_string(),
        ..CorridorRouteResult::default()
    }
}

fn toll_text(policy: FfiTollPolicy) -> &'static str {
    match policy {
        FfiTollPolicy::Allow => "allow",
        FfiTollPolicy::Penalize => "penalize",
    }
}

fn comaps_failure(code: FfiComapsRouteCode, message: &str) -> FfiComapsRoute {
    FfiComapsRoute {
        code,
        error_message: Some(message.to_string()),
        turns_json: "[]".to_string(),
        instructions_json: "[]".to_string(),
        elevation_json: "[]".to_string(),
        router_mode: "none".to_string(),
        speed_limits_json: "[]".to_string(),
        ..FfiComapsRoute::default()
    }
}

fn map_files_under(dir: &str) -> Vec<String> {
    let mut out = Vec::new();
    let mut pending = vec![std::path::PathBuf::from(dir)];
    while let Some(path) = pending.pop() {
        if let Ok(entries) = std::fs::read_dir(&path) {
            for entry in entries.flatten() {
                let p = entry.path();
                if p.is_dir() {
                    pending.push(p);
                } else if p.extension().map_or(false, |e| e == "mwm") {
                    out.push(p.to_string_lossy().into_owned());
                }
            }
        }
    }
    out.sort();
    out
}

export! {
    // ---- place index ----

    fn uniffi_navi_fn_func_ensure_place_index(pbf_path: String, index_db_path: String, region_id: Option<String>) -> String {
        let _ = (index_db_path, region_id);
        format!("FAIL: no place data could be read from {}", pbf_path)
    }

    fn uniffi_navi_fn_func_ensure_place_index_for_pack_region(pack_dir: String, index_db_path: String, region_id: String) -> String {
        let _ = (index_db_path, region_id);
        format!("FAIL: no place data could be read from {}", pack_dir)
    }

    fn uniffi_navi_fn_func_ensure_pack_region_place_index(data_dir: String, region_id: String, force_rebuild: bool) -> String {
        let _ = (data_dir, force_rebuild);
        format!("FAIL: no pack data for region {}", region_id)
    }

    fn uniffi_navi_fn_func_clear_place_index_region_rows(index_db_path: String, region_id: String) -> String {
        let _ = index_db_path;
        format!("PASS: no rows of region {}", region_id)
    }

    fn uniffi_navi_fn_func_place_index_build_lock_acquire() -> String {
        match BUILD_LOCK.compare_exchange(false, true, Ordering::AcqRel, Ordering::Acquire) {
            Ok(_) => "PASS: build lock acquired".to_string(),
            Err(_) => "FAIL: another place index build holds the lock".to_string(),
        }
    }

    fn uniffi_navi_fn_func_place_index_build_lock_release() -> String {
        if BUILD_LOCK.swap(false, Ordering::AcqRel) {
            "PASS: build lock released".to_string()
        } else {
            "PASS: build lock was not held".to_string()
        }
    }

    /// The stand-in's index has no write-ahead log, so there is never anything to checkpoint.
    fn uniffi_navi_fn_func_place_index_checkpoint_truncate(index_db_path: String) -> String {
        let _ = index_db_path;
        "PASS".to_string()
    }

    fn uniffi_navi_fn_func_place_index_recover_wal(index_db_path: String) -> String {
        let _ = index_db_path;
        "PASS: no write-ahead log to recover".to_string()
    }

    fn uniffi_navi_fn_func_place_index_mark_incomplete_after_wal_quarantine(index_db_path: String) -> String {
        let _ = index_db_path;
        "PASS: no write-ahead log was quarantined".to_string()
    }

    fn uniffi_navi_fn_func_place_index_take_wal_quarantine_rebuild_regions() -> Vec<String> {
        std::mem::take(&mut *WAL_QUARANTINE_REGIONS.lock().unwrap())
    }

    fn uniffi_navi_fn_func_place_index_has_entries(index_db_path: String) -> bool {
        std::fs::metadata(&index_db_path).map(|m| m.is_file() && m.len() > 0).unwrap_or(false)
    }

    fn uniffi_navi_fn_func_place_index_vacuum_into(index_db_path: String, out_path: String) -> String {
        match std::fs::copy(&index_db_path, &out_path) {
            Ok(bytes) => format!("PASS: {} bytes written to {}", bytes, out_path),
            Err(e) => format!("FAIL: {}: {}", index_db_path, e),
        }
    }

    fn uniffi_navi_fn_func_place_index_source_sha256(index_db_path: String, region_id: String) -> String {
        let _ = (index_db_path, region_id);
        String::new()
    }

    fn uniffi_navi_fn_func_place_index_query_readonly(index_db_path: String, sql: String, args: Vec<Option<String>>) -> FfiPlaceIndexRows {
        let _ = (index_db_path, sql, args);
        FfiPlaceIndexRows { error: "the stand-in place index takes no SQL".to_string(), rows: Vec::new() }
    }

    fn uniffi_navi_fn_func_set_place_search_locale(locale: String) -> () {
        *PLACE_SEARCH_LOCALE.lock().unwrap() = locale;
    }

    fn uniffi_navi_fn_func_search_places(index_db_path: String, query: String, limit: u32) -> Vec<PlaceHit> {
        let _ = (index_db_path, query, limit);
        Vec::new()
    }

    fn uniffi_navi_fn_func_search_places_biased(
        index_db_path: String, query: String, limit: u32, bias_lat: f64, bias_lon: f64, visible_region: String,
    ) -> Vec<PlaceHit> {
        let _ = (index_db_path, query, limit, bias_lat, bias_lon, visible_region);
        Vec::new()
    }

    fn uniffi_navi_fn_func_nearby_places(index_db_path: String, lat: f64, lon: f64, radius_m: f64, limit: u32) -> Vec<PlaceHit> {
        let _ = (index_db_path, lat, lon, radius_m, limit);
        Vec::new()
    }

    fn uniffi_navi_fn_func_named_buildings_in_bbox(
        index_db_path: String, min_lat: f64, min_lon: f64, max_lat: f64, max_lon: f64, limit: u32,
    ) -> String {
        let _ = (index_db_path, min_lat, min_lon, max_lat, max_lon, limit);
        "[]".to_string()
    }

    fn uniffi_navi_fn_func_indexed_maps_status(pbf_path: String, data_dir: String) -> String {
        let _ = (pbf_path, data_dir);
        "missing".to_string()
    }

    fn uniffi_navi_fn_func_ensure_indexed_maps(
        pbf_path: String, data_dir: String, elev_dir: String, region_id: String, progress_on_convert_channel: bool,
    ) -> String {
        let _ = (data_dir, elev_dir, region_id, progress_on_convert_channel);
        format!("FAIL: no map data could be read from {}", pbf_path)
    }

    fn uniffi_navi_fn_func_set_test_index_phase_sleep_ms(ms: u64) -> () {
        TEST_INDEX_PHASE_SLEEP_MS.store(ms, Ordering::Relaxed)
    }

    // ---- the map session and its search ----

    fn uniffi_navi_fn_func_comaps_native_available() -> bool {
        true
    }

    fn uniffi_navi_fn_func_comaps_session_open(
        storage_path: String, writable_path: String, sidecar_dir: Option<String>, load_wetland_sidecars: bool,
    ) -> FfiComapsSessionOpen {
        let _ = (writable_path, sidecar_dir, load_wetland_sidecars);
        let started = std::time::Instant::now();
        let files = map_files_under(&storage_path);
        let ok = !files.is_empty();
        with_session(|s| {
            s.open = ok;
            s.storage_path = storage_path.clone();
            s.map_files = files;
        });
        FfiComapsSessionOpen {
            ok,
            init_ms: started.elapsed().as_secs_f64() * 1000.0,
            register_ms: 0.0,
            sidecars_loaded: 0,
            error_message: if ok { None } else { Some(format!("no map files under {}", storage_path)) },
        }
    }

    fn uniffi_navi_fn_func_comaps_session_is_open() -> bool {
        with_session(|s| s.open)
    }

    fn uniffi_navi_fn_func_comaps_session_close() -> () {
        with_session(|s| {
            s.open = false;
            s.map_files.clear();
        })
    }

    fn uniffi_navi_fn_func_comaps_session_cancel() -> () {
        PLAN_CANCELLED.store(true, Ordering::Relaxed)
    }

    fn uniffi_navi_fn_func_comaps_set_platform_locked(locked: bool) -> () {
        with_session(|s| s.platform_locked = locked)
    }

    fn uniffi_navi_fn_func_comaps_session_set_avoid_options(avoid_toll: bool, avoid_motorway: bool, avoid_ferry: bool, avoid_dirty: bool) -> () {
        with_session(|s| {
            s.avoid_toll = avoid_toll;
            s.avoid_motorway = avoid_motorway;
            s.avoid_ferry = avoid_ferry;
            s.avoid_dirty = avoid_dirty;
        })
    }

    fn uniffi_navi_fn_func_comaps_session_set_bike_wetland(enabled: bool) -> () {
        with_session(|s| s.bike_wetland = enabled)
    }

    fn uniffi_navi_fn_func_comaps_session_set_optimize(mode: FfiComapsOptimize) -> () {
        with_session(|s| s.optimize = Some(mode))
    }

    fn uniffi_navi_fn_func_comaps_session_set_turns_locale(locale: String) -> () {
        with_session(|s| s.turns_locale = locale)
    }

    fn uniffi_navi_fn_func_comaps_session_set_vehicle(limits: FfiVehicleLimits) -> () {
        with_session(|s| s.vehicle = limits)
    }

    fn uniffi_navi_fn_func_comaps_session_route(
        profile: FfiComapsProfile, from_lat: f64, from_lon: f64, to_lat: f64, to_lon: f64, wetland_hook: bool,
    ) -> FfiComapsRoute {
        let _ = (profile, from_lat, from_lon, to_lat, to_lon, wetland_hook);
        if !with_session(|s| s.open) {
            return comaps_failure(FfiComapsRouteCode::NotInit, "the map session is not open");
        }
        comaps_failure(FfiComapsRouteCode::RouteNotFound, "no route network in the loaded maps")
    }

    fn uniffi_navi_fn_func_comaps_route_once(
        storage_path: String, writable_path: String, sidecar_dir: Option<String>, profile: FfiComapsProfile,
        from_lat: f64, from_lon: f64, to_lat: f64, to_lon: f64, wetland_hook: bool,
    ) -> FfiComapsRoute {
        let _ = (writable_path, sidecar_dir, profile, from_lat, from_lon, to_lat, to_lon, wetland_hook);
        if map_files_under(&storage_path).is_empty() {
            return comaps_failure(FfiComapsRouteCode::NotInit, &format!("no map files under {}", storage_path));
        }
        comaps_failure(FfiComapsRouteCode::RouteNotFound, "no route network in the maps")
    }

    fn uniffi_navi_fn_func_comaps_session_snap_suggestion(
        profile: FfiComapsProfile, code: FfiComapsRouteCode, lat: f64, lon: f64, radius_m: f64,
    ) -> FfiSnapSuggestion {
        let _ = profile;
        FfiSnapSuggestion {
            found: false,
            is_start: code != FfiComapsRouteCode::EndNotOnRoad,
            original_lat: lat,
            original_lon: lon,
            snap_lat: lat,
            snap_lon: lon,
            message: format!("no road within {:.0} m", radius_m),
            ..FfiSnapSuggestion::default()
        }
    }

    fn uniffi_navi_fn_func_comaps_leaf_for_point(lat: f64, lon: f64) -> Option<String> {
        let _ = (lat, lon);
        None
    }

    /// No loaded map carries vehicle limits, so every leaf asked about lacks them.
    fn uniffi_navi_fn_func_comaps_leaves_missing_vehicle_limits(leaf_ids: Vec<String>) -> Vec<String> {
        leaf_ids
    }

    fn uniffi_navi_fn_func_comaps_reverse_geocode(lat: f64, lon: f64) -> FfiReverseAddress {
        let _ = (lat, lon);
        FfiReverseAddress { error_message: Some("no address data loaded".to_string()), ..FfiReverseAddress::default() }
    }

    fn uniffi_navi_fn_func_comaps_search_enabled() -> bool {
        with_session(|s| s.open)
    }

    fn uniffi_navi_fn_func_comaps_search_set_locale(locale: String) -> () {
        with_session(|s| s.search_locale = locale)
    }

    fn uniffi_navi_fn_func_comaps_search_set_position(lat: f64, lon: f64, has_position: bool) -> () {
        with_session(|s| s.position = if has_position { Some((lat, lon)) } else { None })
    }

    fn uniffi_navi_fn_func_comaps_search_set_viewport(min_lat: f64, min_lon: f64, max_lat: f64, max_lon: f64) -> () {
        with_session(|s| s.viewport = Some((min_lat, min_lon, max_lat, max_lon)))
    }

    fn uniffi_navi_fn_func_comaps_search_clear_viewport() -> () {
        with_session(|s| s.viewport = None)
    }

    /// Runs the search over the session's maps and delivers the hits to the listener before
    /// returning, ending with the final batch.
    fn uniffi_navi_fn_func_comaps_search_start(query: String, is_category: bool, max_results: u32, listener: u64) -> u64 {
        let _ = (query, is_category, max_results);
        let listener = ForeignSearchListener::new(listener);
        let request_id = NEXT_SEARCH_ID.fetch_add(1, Ordering::Relaxed);
        let cancelled = CANCELLED_SEARCHES.lock().unwrap().contains(&request_id);
        let batch = FfiSearchBatch { request_id, hits: Vec::new(), is_final: true, cancelled };
        if let Err(e) = listener.on_batch(&batch) {
            panic!("search listener failed: {}", e);
        }
        request_id
    }

    fn uniffi_navi_fn_func_comaps_search_cancel(request_id: u64) -> () {
        CANCELLED_SEARCHES.lock().unwrap().push(request_id)
    }

    fn uniffi_navi_fn_func_comaps_search_merge(
        query: String, category_mode: bool, comaps_hits: Vec<FfiSearchHit>, navi_hits: Vec<FfiSearchHit>, limit: u32,
    ) -> Vec<FfiSearchHit> {
        let _ = (query, category_mode);
        merge_hits(comaps_hits, navi_hits, limit as usize)
    }

    fn uniffi_navi_fn_func_comaps_category_query(key: String, locale: String) -> String {
        let _ = locale;
        category_label(&key)
    }

    fn uniffi_navi_fn_func_comaps_category_keys() -> Vec<String> {
        CATEGORY_KEYS.iter().map(|k| k.to_string()).collect()
    }

    fn uniffi_navi_fn_func_comaps_quick_category_key(name: String) -> Option<String> {
        let wanted = name.trim().to_lowercase();
        CATEGORY_KEYS.iter().find(|k| category_label(k).to_lowercase() == wanted).map(|k| k.to_string())
    }

    fn uniffi_navi_fn_func_comaps_poi_category_mappings() -> Vec<FfiCategoryMapping> {
        CATEGORY_KEYS
            .iter()
            .map(|k| FfiCategoryMapping {
                navi_category: k.trim_start_matches("category_").to_string(),
                comaps_key: Some(k.to_string()),
                coverage: FfiCategoryCoverage::Full,
                note: String::new(),
            })
            .collect()
    }

    // ---- roads ----

    /// A blank label is the not-on-a-road answer.
    fn uniffi_navi_fn_func_road_near_info(
        pbf_path: String, cache_dir: String, elev_dir: String, lat: f64, lon: f64, profile: TravelProfile, max_m: f64,
    ) -> FfiRoadNearInfo {
        let _ = (pbf_path, cache_dir, elev_dir, lat, lon, profile, max_m);
        FfiRoadNearInfo::default()
    }

    fn uniffi_navi_fn_func_road_label_near(
        pbf_path: String, cache_dir: String, elev_dir: String, lat: f64, lon: f64, profile: TravelProfile, max_m: f64,
    ) -> String {
        let _ = (pbf_path, cache_dir, elev_dir, lat, lon, profile, max_m);
        String::new()
    }

    fn uniffi_navi_fn_func_current_speed_limit_kmh(
        pbf_path: String, cache_dir: String, elev_dir: String, profile: TravelProfile, max_m: f64,
    ) -> Option<f64> {
        let _ = (pbf_path, cache_dir, elev_dir, profile, max_m);
        None
    }

    fn uniffi_navi_fn_func_live_speed_limit_cone_json(
        pbf_path: String, cache_dir: String, elev_dir: String, lat: f64, lon: f64, heading_deg: Option<f64>,
        profile: TravelProfile, current_limit_kmh: Option<f64>,
    ) -> String {
        let _ = (pbf_path, cache_dir, elev_dir, lat, lon, heading_deg, profile, current_limit_kmh);
        "{}".to_string()
    }

    fn uniffi_navi_fn_func_elevation_at(elev_dir: String, lat: f64, lon: f64) -> Option<f64> {
        let _ = (elev_dir, lat, lon);
        None
    }

    fn uniffi_navi_fn_func_country_iso_at(lat: f64, lon: f64) -> Option<String> {
        let _ = (lat, lon);
        None
    }

    fn uniffi_navi_fn_func_country_polys_ready() -> bool {
        false
    }

    fn uniffi_navi_fn_func_warm_country_polys() -> i64 {
        0
    }

    /// Without country borders no rule forbids the warnings.
    fn uniffi_navi_fn_func_road_sign_jurisdiction_allows(lat: f64, lon: f64) -> bool {
        let _ = (lat, lon);
        true
    }

    fn uniffi_navi_fn_func_speed_camera_jurisdiction_allows(lat: f64, lon: f64) -> bool {
        let _ = (lat, lon);
        true
    }

    // ---- routing ----

    fn uniffi_navi_fn_func_plan_car_route(
        pbf_path: String, elev_dir: String, cache_dir: String, start_lat: f64, start_lon: f64, end_lat: f64,
        end_lon: f64, use_eco: bool, profile: TravelProfile, avoid_motorways: bool, toll_policy: FfiTollPolicy,
        avoid_ferries: bool, avoid_tunnels: bool, vehicle: Option<FfiVehicleLimits>, prefer_official_networks: bool,
        data_dir: String, pack_dir: String, long_trip_enabled: bool, allowed_countries: Option<Vec<String>>,
        via_points: Vec<FfiLatLon>,
    ) -> CorridorRouteResult {
        let _ = (elev_dir, cache_dir, start_lat, start_lon, end_lat, end_lon, use_eco, profile, avoid_motorways);
        let _ = (avoid_ferries, avoid_tunnels, vehicle, prefer_official_networks, data_dir, pack_dir);
        let _ = (long_trip_enabled, allowed_countries, via_points);
        route_failure("PLAN_CAR_ROUTE", &pbf_path, toll_text(toll_policy))
    }

    fn uniffi_navi_fn_func_plan_car_route_at(
        pbf_path: String, elev_dir: String, cache_dir: String, start_lat: f64, start_lon: f64, end_lat: f64,
        end_lon: f64, use_eco: bool, profile: TravelProfile, avoid_motorways: bool, toll_policy: FfiTollPolicy,
        avoid_ferries: bool, avoid_tunnels: bool, vehicle: Option<FfiVehicleLimits>, prefer_official_networks: bool,
        departure_local_iso: String, data_dir: String, pack_dir: String, long_trip_enabled: bool,
        allowed_countries: Option<Vec<String>>, via_points: Vec<FfiLatLon>,
    ) -> CorridorRouteResult {
        let _ = (elev_dir, cache_dir, start_lat, start_lon, end_lat, end_lon, use_eco, profile, avoid_motorways);
        let _ = (avoid_ferries, avoid_tunnels, vehicle, prefer_official_networks, departure_local_iso, data_dir);
        let _ = (pack_dir, long_trip_enabled, allowed_countries, via_points);
        route_failure("PLAN_CAR_ROUTE", &pbf_path, toll_text(toll_policy))
    }

    fn uniffi_navi_fn_func_plan_hiking_route(
        pbf_path: String, elev_dir: String, cache_dir: String, waypoints_json: String,
        prefer_official_networks: bool, prefer_pilgrim_routes: bool, data_dir: String, avoid_ferries: bool,
    ) -> CorridorRouteResult {
        let _ = (elev_dir, cache_dir, waypoints_json, prefer_official_networks, prefer_pilgrim_routes, data_dir, avoid_ferries);
        route_failure("PLAN_HIKING_ROUTE", &pbf_path, "allow")
    }

    fn uniffi_navi_fn_func_run_car_corridor_pipeline(pbf_path: String, elev_dir: String, cache_dir: String, break_interval_hours: f64) -> String {
        let _ = (elev_dir, cache_dir, break_interval_hours);
        format!("FAIL: no route network could be read from {}", pbf_path)
    }

    fn uniffi_navi_fn_func_run_car_corridor_smoke_test(pbf_path: String, elev_dir: String, break_interval_hours: f64) -> String {
        let _ = (elev_dir, break_interval_hours);
        format!("FAIL: no route network could be read from {}", pbf_path)
    }

    fn uniffi_navi_fn_func_cancel_in_flight_plan() -> () {
        PLAN_CANCELLED.store(true, Ordering::Relaxed)
    }

    fn uniffi_navi_fn_func_foreground_plan_enter() -> () {
        FOREGROUND_PLANS.fetch_add(1, Ordering::AcqRel);
    }

    fn uniffi_navi_fn_func_foreground_plan_leave() -> () {
        let _ = FOREGROUND_PLANS.fetch_update(Ordering::AcqRel, Ordering::Acquire, |n| Some(n.saturating_sub(1)));
    }

    fn uniffi_navi_fn_func_foreground_plan_active() -> bool {
        FOREGROUND_PLANS.load(Ordering::Acquire) > 0
    }

    fn uniffi_navi_fn_func_set_mwm_production_planner_active(active: bool) -> () {
        MWM_PLANNER_ACTIVE.store(active, Ordering::Relaxed)
    }

    fn uniffi_navi_fn_func_mwm_production_planner_active() -> bool {
        MWM_PLANNER_ACTIVE.load(Ordering::Relaxed)
    }

    fn uniffi_navi_fn_func_set_accept_absurd_detour(accept: bool) -> () {
        ACCEPT_ABSURD_DETOUR.store(accept, Ordering::Relaxed)
    }

    fn uniffi_navi_fn_func_request_idle_pause() -> () {
        IDLE_PAUSE_REQUESTED.store(true, Ordering::Relaxed)
    }

    fn uniffi_navi_fn_func_plan_progress_snapshot() -> String {
        obj(vec![("running", (FOREGROUND_PLANS.load(Ordering::Acquire) > 0).into()), ("pct", 0u32.into())]).to_text()
    }

    fn uniffi_navi_fn_func_plan_progress_clear() -> () {
        PLAN_CANCELLED.store(false, Ordering::Relaxed)
    }

    fn uniffi_navi_fn_func_convert_progress_snapshot() -> String {
        obj(vec![("running", false.into()), ("pct", 0u32.into())]).to_text()
    }

    fn uniffi_navi_fn_func_convert_progress_clear() -> () {}

    fn uniffi_navi_fn_func_corridor_skeleton_is_ready(pack_dir: String, stem: String, profile: TravelProfile) -> bool {
        let _ = (pack_dir, stem, profile);
        false
    }

    fn uniffi_navi_fn_func_corridor_skeleton_progress_snapshot() -> FfiCorridorSkeletonProgress {
        FfiCorridorSkeletonProgress::default()
    }

    fn uniffi_navi_fn_func_ensure_corridor_skeleton(pack_dir: String, stem: String, profile: TravelProfile) -> String {
        let _ = profile;
        format!("FAIL: no route network for {} in {}", stem, pack_dir)
    }

    fn uniffi_navi_fn_func_ferry_sidecar_is_ready(pack_dir: String, stem: String, profile: TravelProfile) -> bool {
        let _ = (pack_dir, stem, profile);
        false
    }

    fn uniffi_navi_fn_func_ferry_sidecar_progress_snapshot() -> FfiFerrySidecarProgress {
        FfiFerrySidecarProgress::default()
    }

    fn uniffi_navi_fn_func_ensure_ferry_sidecar(pack_dir: String, stem: String, profile: TravelProfile) -> String {
        let _ = profile;
        format!("FAIL: no ferry data for {} in {}", stem, pack_dir)
    }

    /// No street names to look up: the maneuvers and samples come back as they were.
    fn uniffi_navi_fn_func_localize_route_streets_from_pmtiles(
        pmtiles_path: String, locale: String, maneuvers_json: String, sim_samples_json: String,
    ) -> LocalizedRouteStreets {
        let _ = (pmtiles_path, locale);
        LocalizedRouteStreets { maneuvers_json, sim_samples_json }
    }

    fn uniffi_navi_fn_func_clear_localized_route_streets_cache() -> () {}

    fn uniffi_navi_fn_func_water_pois_along_polyline(
        data_dir: String, pbf_path: String, polyline: String, sample_step_km: f64, radius_m: f64,
    ) -> Vec<WaterPoiAlongRoute> {
        let _ = (data_dir, pbf_path, polyline, sample_step_km, radius_m);
        Vec::new()
    }

    // ---- hazards ----

    fn uniffi_navi_fn_func_load_road_signs_json(pbf_path: String) -> String {
        let _ = pbf_path;
        "[]".to_string()
    }

    fn uniffi_navi_fn_func_load_speed_cameras_json(pbf_path: String) -> String {
        let _ = pbf_path;
        "[]".to_string()
    }

    fn uniffi_navi_fn_func_load_school_pois_json(pbf_path: String) -> String {
        let _ = pbf_path;
        "[]".to_string()
    }

    fn uniffi_navi_fn_func_load_speed_bumps_json(pbf_path: String) -> String {
        let _ = pbf_path;
        "[]".to_string()
    }

    fn uniffi_navi_fn_func_live_hazards_ingest_from_json(
        pbf_key: String, signs_json: String, cameras_json: String, children_json: String, bumps_json: String,
    ) -> FfiLiveHazardLoadStats {
        let hazards = Hazards {
            key: pbf_key,
            signs: json_list(&signs_json),
            cameras: json_list(&cameras_json),
            children: json_list(&children_json),
            bumps: json_list(&bumps_json),
        };
        let compact: usize = [&hazards.signs, &hazards.cameras, &hazards.children, &hazards.bumps]
            .iter()
            .map(|list| Json::Array(list.to_vec()).to_text().len())
            .sum();
        let stats = FfiLiveHazardLoadStats {
            signs: hazards.signs.len() as u32,
            children: hazards.children.len() as u32,
            cameras: hazards.cameras.len() as u32,
            bumps: hazards.bumps.len() as u32,
            compact_json_utf8: compact as u64,
            cone_m: HAZARD_CONE_M,
        };
        *HAZARDS.lock().unwrap() = Some(hazards);
        stats
    }

    /// Counts what is held for this map (nothing is read from the map file yet).
    fn uniffi_navi_fn_func_ensure_live_hazards_loaded(pbf_path: String) -> FfiLiveHazardLoadStats {
        let guard = HAZARDS.lock().unwrap();
        match guard.as_ref().filter(|h| h.key == pbf_path) {
            Some(h) => FfiLiveHazardLoadStats {
                signs: h.signs.len() as u32,
                children: h.children.len() as u32,
                cameras: h.cameras.len() as u32,
                bumps: h.bumps.len() as u32,
                compact_json_utf8: 0,
                cone_m: HAZARD_CONE_M,
            },
            None => FfiLiveHazardLoadStats { cone_m: HAZARD_CONE_M, ..FfiLiveHazardLoadStats::default() },
        }
    }

    fn uniffi_navi_fn_func_live_hazards_road_signs_json() -> String {
        Json::Array(HAZARDS.lock().unwrap().as_ref().map(|h| h.signs.clone()).unwrap_or_default()).to_text()
    }

    fn uniffi_navi_fn_func_live_hazards_speed_cameras_json() -> String {
        Json::Array(HAZARDS.lock().unwrap().as_ref().map(|h| h.cameras.clone()).unwrap_or_default()).to_text()
    }

    fn uniffi_navi_fn_func_live_hazards_children_json() -> String {
        Json::Array(HAZARDS.lock().unwrap().as_ref().map(|h| h.children.clone()).unwrap_or_default()).to_text()
    }

    fn uniffi_navi_fn_func_live_hazard_cone_road_sign_warning_json(lat: f64, lon: f64, heading_deg: Option<f64>) -> String {
        hazard_warning(|h| &h.signs, lat, lon, heading_deg)
    }

    fn uniffi_navi_fn_func_live_hazard_cone_children_warning_json(lat: f64, lon: f64, heading_deg: Option<f64>) -> String {
        hazard_warning(|h| &h.children, lat, lon, heading_deg)
    }

    fn uniffi_navi_fn_func_live_hazard_cone_speed_camera_warning_json(lat: f64, lon: f64, heading_deg: Option<f64>, opted_in: bool) -> String {
        if !opted_in {
            return obj(vec![("found", false.into())]).to_text();
        }
        hazard_warning(|h| &h.cameras, lat, lon, heading_deg)
    }

    fn uniffi_navi_fn_func_datex_refresh_json(
        enabled: bool, host: String, port: u32, route_lat_lon_json: String, wifi_only: bool, on_wifi: bool,
        use_discovery_chain: bool, cache_dir: String,
    ) -> String {
        let _ = (route_lat_lon_json, use_discovery_chain, cache_dir);
        let error = if !enabled {
            "disabled".to_string()
        } else if wifi_only && !on_wifi {
            "waiting for Wi-Fi".to_string()
        } else {
            format!("no traffic data from {}:{}", host, port)
        };
        obj(vec![("ok", false.into()), ("error", error.into()), ("active", Json::Array(Vec::new()))]).to_text()
    }

    // ---- POIs along the way ----

    fn uniffi_navi_fn_func_poi_lookahead_ingest_from_json(key: String, pois_json: String) -> FfiPoiLookaheadLoadStats {
        let items = json_list(&pois_json);
        let mut pois = POIS.lock().unwrap();
        pois.retain(|(k, _)| *k != key);
        pois.push((key, items));
        poi_stats(pois.iter().map(|(_, items)| items.len()).sum())
    }

    fn uniffi_navi_fn_func_ensure_poi_lookahead_loaded(data_dir: String, pbf_path: String) -> FfiPoiLookaheadLoadStats {
        let _ = (data_dir, pbf_path);
        poi_stats(0)
    }

    fn uniffi_navi_fn_func_ensure_poi_lookahead_covering(data_dir: String, pack_dirs_json: String, lat: f64, lon: f64) -> FfiPoiLookaheadLoadStats {
        let _ = (data_dir, pack_dirs_json, lat, lon);
        poi_stats(0)
    }

    fn uniffi_navi_fn_func_poi_lookahead_query_json(
        lat: f64, lon: f64, heading_deg: Option<f64>, enabled: bool, strict_hours_unknown: bool,
    ) -> String {
        if !enabled {
            return obj(vec![("hits", Json::Array(Vec::new()))]).to_text();
        }
        let all: Vec<Json> = POIS.lock().unwrap().iter().flat_map(|(_, items)| items.clone()).collect();
        // Strict mode leaves out places whose opening hours are unknown.
        let known: Vec<Json> = all
            .into_iter()
            .filter(|p| !strict_hours_unknown || p.get("opening_hours").map_or(false, |h| *h != Json::Null))
            .collect();
        let hits = ahead(&known, lat, lon, heading_deg, POI_CONE_M, POI_CONE_HALF_WIDTH_DEG);
        obj(vec![("hits", Json::Array(hits))]).to_text()
    }

    // ---- weather ----

    fn uniffi_navi_fn_func_weather_map_symbols_json(
        data_dir: String, index_db_path: String, min_lat: f64, min_lon: f64, max_lat: f64, max_lon: f64,
        zoom: f64, weather_plugin_enabled: bool, map_symbols_enabled: bool, app_active: bool,
    ) -> String {
        let _ = (data_dir, index_db_path, min_lat, min_lon, max_lat, max_lon, zoom);
        let _ = (weather_plugin_enabled, map_symbols_enabled, app_active);
        obj(vec![("symbols", Json::Array(Vec::new()))]).to_text()
    }

    fn uniffi_navi_fn_func_weather_refresh_json(data_dir: String, lat: f64, lon: f64, enabled: bool, app_active: bool, manual: bool) -> String {
        let _ = (data_dir, lat, lon, app_active, manual);
        let error = if enabled { format!("no weather data from {}", crate::config::server_url("weather/")) } else { "disabled".to_string() };
        obj(vec![("ok", false.into()), ("error", error.into())]).to_text()
    }

    fn uniffi_navi_fn_func_weather_read_json(data_dir: String, lat: f64, lon: f64, radius_m: f64) -> String {
        let _ = (data_dir, lat, lon, radius_m);
        obj(vec![("ok", false.into()), ("error", "no weather data stored".into())]).to_text()
    }

    fn uniffi_navi_fn_func_rasterize_weather_icon_png(slug: String, width: u32, height: u32, weather_icons_dir: String) -> Vec<u8> {
        let _ = (slug, width, height, weather_icons_dir);
        Vec::new()
    }

    fn uniffi_navi_fn_func_rasterize_icon_png(key: String, theme: FfiIconTheme, width: u32, height: u32, bundled_dir: String) -> Vec<u8> {
        let _ = (key, theme, width, height, bundled_dir);
        Vec::new()
    }

    fn uniffi_navi_fn_func_rasterize_icon_check(key: String, theme: FfiIconTheme, width: u32, height: u32, bundled_dir: String) -> String {
        let _ = (theme, width, height);
        format!("FAIL: no icon renderer for {} in {}", key, bundled_dir)
    }
}
