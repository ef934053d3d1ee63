//! Stand-in for the native library navi: the engine calls (place index, search, the map
//! session, roads, routing, hazards, POIs along the way, weather).
//!
//! The real core embeds a map and routing engine; the stand-in does a plain version of that
//! work on plain data: the OSM XML map files (see `osm`). The place index and its search are in
//! `place_index`. Engine calls not done yet give the empty or failure answer their Kotlin
//! callers handle. What needs no map data is done for real: the search merge, the category
//! labels, the build lock, the search listener's batches, and the hazards and POIs the app
//! hands over (kept, counted and queried by position and heading).

use std::sync::atomic::{AtomicBool, AtomicU64, Ordering};
use std::sync::{Arc, Mutex};

use crate::abi::{export, lock};
use crate::callbacks::ForeignSearchListener;
use crate::geo::{bearing_deg, haversine_m, heading_diff_deg};
use crate::json::{obj, Json};
use crate::map_items::{self, Hazard};
use crate::osm::MapData;
use crate::place_index;
use crate::router::{self, Graph, Mode, Options, Route, RouteError};
use crate::sqlite;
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
    /// The loaded leaves: (leaf id, data).
    maps: Vec<(String, Arc<MapData>)>,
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
    let mut guard = lock(&SESSION);
    f(guard.get_or_insert_with(Session::default))
}

static PLACE_SEARCH_LOCALE: Mutex<String> = Mutex::new(String::new());
static BUILD_LOCK: AtomicBool = AtomicBool::new(false);
static WAL_QUARANTINE_REGIONS: Mutex<Vec<String>> = Mutex::new(Vec::new());
static NEXT_SEARCH_ID: AtomicU64 = AtomicU64::new(1);
static CANCELLED_SEARCHES: Mutex<Vec<u64>> = Mutex::new(Vec::new());
static FOREGROUND_PLANS: AtomicU64 = AtomicU64::new(0);
static MWM_PLANNER_ACTIVE: AtomicBool = AtomicBool::new(false);
static ACCEPT_ABSURD_DETOUR: AtomicBool = AtomicBool::new(false);
/// A motor route longer than this many times the direct distance is an absurd detour.
const ABSURD_DETOUR_RATIO: f64 = 3.0;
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

/// The situations file that the DATEX host serves, and how near the route a situation is active.
const DATEX_SITUATIONS: &str = "datex/situations.json";
const DATEX_NEAR_ROUTE_M: f64 = 300.0;

/// Metres from (lat, lon) to the nearest segment of `line` (flat over each segment); infinite for no line.
fn distance_to_line_m(line: &[(f64, f64)], lat: f64, lon: f64) -> f64 {
    let k = lat.to_radians().cos();
    let mut best = line.first().map_or(f64::INFINITY, |&(a, b)| haversine_m(a, b, lat, lon));
    for w in line.windows(2) {
        let ((a_lat, a_lon), (b_lat, b_lon)) = (w[0], w[1]);
        let (dx, dy) = ((b_lon - a_lon) * k, b_lat - a_lat);
        let len2 = dx * dx + dy * dy;
        let t = if len2 > 0.0 { (((lon - a_lon) * k * dx + (lat - a_lat) * dy) / len2).clamp(0.0, 1.0) } else { 0.0 };
        best = best.min(haversine_m(a_lat + t * dy, a_lon + t * (b_lon - a_lon), lat, lon));
    }
    best
}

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
    let guard = lock(&HAZARDS);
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

/// The map's hazards of one kind as JSON; an unreadable map gives an object with "error".
fn map_hazards(pbf_path: &str, hazard: Hazard) -> String {
    match router::load_map(pbf_path) {
        Ok(map) => map_items::hazards(&map, hazard).to_text(),
        Err(e) => obj(vec![("error", e.into())]).to_text(),
    }
}

/// Keeps POIs for the look-ahead under a key, replacing what the key held.
fn keep_pois(key: String, items: Vec<Json>) -> usize {
    let mut pois = lock(&POIS);
    pois.retain(|(k, _)| *k != key);
    pois.push((key, items));
    pois.iter().map(|(_, items)| items.len()).sum()
}

/// A prepared network's marker: the map it was built from (size and time) and what it holds.
fn stamp(map_path: &str) -> Option<String> {
    let meta = std::fs::metadata(map_path).ok()?;
    let modified = meta.modified().ok()?.duration_since(std::time::UNIX_EPOCH).ok()?.as_secs();
    Some(format!("{} {} {}", map_path, meta.len(), modified))
}

fn indexed_marker(map_path: &str, data_dir: &str) -> std::path::PathBuf {
    std::path::Path::new(data_dir).join("indexed-maps").join(format!("{}.ready", leaf_id(map_path)))
}

/// Reads the map, builds its network for the mode and writes the marker; what it built.
fn prepare(map_path: &str, marker: &std::path::Path, mode: Mode) -> Result<String, String> {
    let graph = router::default_graph(map_path, mode)?;
    let (nodes, edges) = graph.size();
    if edges == 0 {
        return Err(format!("no usable roads in {}", map_path));
    }
    let stamp = stamp(map_path).ok_or_else(|| format!("unreadable map {}", map_path))?;
    marker.parent().map(std::fs::create_dir_all);
    std::fs::write(marker, format!("{}\nnodes={} edges={}\n", stamp, nodes, edges)).map_err(|e| e.to_string())?;
    Ok(format!("{} nodes, {} edges", nodes, edges))
}

/// Whether the marker was written for the map as it is now.
fn prepared(map_path: &str, marker: &std::path::Path) -> Option<bool> {
    let text = std::fs::read_to_string(marker).ok()?;
    Some(Some(text.lines().next().unwrap_or("")) == stamp(map_path).as_deref())
}

/// The pack's map file for a stem.
fn pack_map(pack_dir: &str, stem: &str) -> Option<String> {
    let mut files: Vec<_> = std::fs::read_dir(pack_dir).ok()?.flatten().map(|e| e.path()).filter(|p| p.is_file()).collect();
    files.sort();
    let is_map = |p: &std::path::PathBuf| p.extension().map_or(false, |e| ["osm", "pbf", "mwm", "xml"].iter().any(|m| e == *m));
    files
        .into_iter()
        .filter(is_map)
        .find(|p| p.file_name().map_or(false, |n| n.to_string_lossy().starts_with(stem)))
        .map(|p| p.to_string_lossy().into_owned())
}

fn skeleton_marker(pack_dir: &str, stem: &str, profile: TravelProfile, kind: &str) -> std::path::PathBuf {
    std::path::Path::new(pack_dir).join(format!("{}.{}.{}", stem, profile.key(), kind))
}

static SKELETON_PROGRESS: Mutex<Option<FfiCorridorSkeletonProgress>> = Mutex::new(None);
static FERRY_PROGRESS: Mutex<Option<FfiFerrySidecarProgress>> = Mutex::new(None);

fn leaf_id(path: &str) -> String {
    std::path::Path::new(path).file_stem().map(|s| s.to_string_lossy().into_owned()).unwrap_or_default()
}

fn error_label(error: &RouteError) -> (&'static str, String) {
    match error {
        RouteError::StartNotOnRoad => ("START_NOT_ON_ROAD", "Start is not on a routable road".to_string()),
        RouteError::EndNotOnRoad => ("END_NOT_ON_ROAD", "Destination is not on a routable road".to_string()),
        RouteError::ViaNotOnRoad(i) => ("ROUTE_NOT_FOUND", format!("Via point {} is not on a routable road", i + 1)),
        RouteError::NotFound => ("ROUTE_NOT_FOUND", "No route between the points".to_string()),
        RouteError::Cancelled => ("CANCELLED", "cancelled".to_string()),
    }
}

/// A planned route in the result form the app reads.
fn route_result(kind: &str, graph: &Graph, route: &Route, toll_policy: &str, avoided: &[&str]) -> CorridorRouteResult {
    let points = route.points();
    let uses_tolls = route.legs.iter().any(|l| graph.ways[l.way].toll);
    let segments: Vec<Json> = route
        .legs
        .iter()
        .map(|l| {
            let w = &graph.ways[l.way];
            obj(vec![
                ("street", w.label().into()),
                ("highway", w.highway.clone().into()),
                ("class", router::class_label(w).into()),
                ("dist_m", l.length_m.into()),
                ("time_s", l.time_s.into()),
                ("toll", w.toll.into()),
                ("is_ferry", w.ferry.into()),
                ("is_tunnel", w.tunnel.into()),
            ])
        })
        .collect();
    let report = format!(
        "TEST_KIND={}\nPASS: route found\nPLANNER=navi\ndistance_km={:.3}\neta_min={:.1}\navoid={}\nroute_uses_tolls={}\n",
        kind,
        route.length_m / 1000.0,
        route.time_s / 60.0,
        if avoided.is_empty() { "none".to_string() } else { avoided.join(",") },
        uses_tolls,
    );
    CorridorRouteResult {
        report,
        distance_km: route.length_m / 1000.0,
        eta_minutes: route.time_s / 60.0,
        route_polyline: crate::polyline::encode(&points),
        break_pois_json: "[]".to_string(),
        days_json: "[]".to_string(),
        sim_samples_json: graph.samples(route, SAMPLE_STEP_M).to_text(),
        maneuvers_json: graph.maneuvers(route).to_text(),
        route_segments_json: Json::Array(segments).to_text(),
        toll_policy: toll_policy.to_string(),
        pad_attempts_json: "[]".to_string(),
        search_expansions: route.expansions,
        search_terminate_reason: "target_reached".to_string(),
        route_uses_tolls: uses_tolls,
        ..CorridorRouteResult::default()
    }
}

fn route_error_result(kind: &str, error: &RouteError, toll_policy: &str) -> CorridorRouteResult {
    let (code, message) = error_label(error);
    CorridorRouteResult {
        report: format!("TEST_KIND={}\nFAIL: {}\ncomaps_route_code={}\n", kind, message, code),
        search_terminate_reason: code.to_lowercase(),
        ..route_failure(kind, "", toll_policy)
    }
}

/// Plans over one map file: the points in order with the mode and options.
fn plan(kind: &str, map_path: &str, points: &[(f64, f64)], mode: Mode, opts: &Options, toll_policy: &str, avoided: &[&str]) -> CorridorRouteResult {
    router::CANCELLED.store(false, Ordering::Relaxed);
    FOREGROUND_PLANS.fetch_add(1, Ordering::AcqRel);
    let result = match router::load_map(map_path) {
        Err(e) => CorridorRouteResult { report: format!("TEST_KIND={}\nFAIL: {}\n", kind, e), ..route_failure(kind, map_path, toll_policy) },
        Ok(map) => {
            let graph = Graph::build(&map, mode, opts);
            match graph.route(points, router::SNAP_RADIUS_M) {
                Ok(route) => {
                    // A motor route many times longer than the straight lines between its points is an
                    // absurd detour: refused unless the user accepted one for this plan.
                    let direct = points.windows(2).map(|w| haversine_m(w[0].0, w[0].1, w[1].0, w[1].1)).sum::<f64>().max(1.0);
                    let accepted = ACCEPT_ABSURD_DETOUR.swap(false, Ordering::Relaxed);
                    if matches!(mode, Mode::Motor { .. }) && !accepted && route.length_m > ABSURD_DETOUR_RATIO * direct {
                        let message = format!("The route is {:.1} km, {:.0} times the direct distance", route.length_m / 1000.0, route.length_m / direct);
                        CorridorRouteResult {
                            report: format!("TEST_KIND={}\nFAIL: {}\nabsurd_detour=true\n", kind, message),
                            search_terminate_reason: "absurd_detour".to_string(),
                            ..route_failure(kind, map_path, toll_policy)
                        }
                    } else {
                        let mut result = route_result(kind, &graph, &route, toll_policy, avoided);
                        // A motor route tells whether its map's ways carry vehicle limits (height, weight, ...).
                        if let Mode::Motor { .. } = mode {
                            let region = std::path::Path::new(map_path).file_name().and_then(|n| n.to_str()).unwrap_or_default();
                            let region = region.split(|c| c == '-' || c == '.').next().unwrap_or_default();
                            result.report.push_str(&if map.has_vehicle_limits() {
                                "vehicle_limits_ok=true\n".to_string()
                            } else {
                                format!("vehicle_limits_ok=false\nvehicle_limits_missing={}\n", region)
                            });
                        }
                        result
                    }
                }
                Err(e) => route_error_result(kind, &e, toll_policy),
            }
        }
    };
    let _ = FOREGROUND_PLANS.fetch_update(Ordering::AcqRel, Ordering::Acquire, |n| Some(n.saturating_sub(1)));
    result
}

fn comaps_mode(profile: FfiComapsProfile) -> Mode {
    match profile {
        FfiComapsProfile::Car => Mode::Motor { max_kmh: 130.0, truck: false },
        FfiComapsProfile::Pedestrian => Mode::Foot,
        FfiComapsProfile::Bicycle => Mode::Bicycle { factor: 1.0 },
    }
}

/// The session's leaves as one map, with the options its set_* calls gave.
fn session_graph(mode: Mode) -> Option<Graph> {
    let (maps, opts) = with_session(|s| {
        let opts = Options {
            avoid_motorways: s.avoid_motorway || s.optimize == Some(FfiComapsOptimize::PreferNonMotorway),
            avoid_tolls: s.avoid_toll,
            penalize_tolls: false,
            avoid_ferries: s.avoid_ferry,
            avoid_tunnels: false,
            limits: s.vehicle.clone(),
        };
        (s.maps.iter().map(|(_, m)| m.clone()).collect::<Vec<_>>(), opts)
    });
    if maps.is_empty() {
        return None;
    }
    Some(Graph::build(&crate::osm::merge(&maps), mode, &opts))
}

fn session_route(profile: FfiComapsProfile, from: (f64, f64), to: (f64, f64)) -> FfiComapsRoute {
    let started = std::time::Instant::now();
    router::CANCELLED.store(false, Ordering::Relaxed);
    let graph = match session_graph(comaps_mode(profile)) {
        Some(g) => g,
        None => return comaps_failure(FfiComapsRouteCode::NotInit, "the map session is not open"),
    };
    let route = match graph.route(&[from, to], router::SNAP_RADIUS_M) {
        Ok(route) => route,
        Err(e) => {
            let code = match e {
                RouteError::StartNotOnRoad => FfiComapsRouteCode::StartNotOnRoad,
                RouteError::EndNotOnRoad => FfiComapsRouteCode::EndNotOnRoad,
                RouteError::Cancelled => FfiComapsRouteCode::Cancelled,
                _ => FfiComapsRouteCode::RouteNotFound,
            };
            return comaps_failure(code, &error_label(&e).1);
        }
    };
    // Each point with the posted limit of its road (-1 where none is posted).
    let mut points: Vec<FfiComapsLatLon> = Vec::new();
    let mut limits: Vec<Json> = Vec::new();
    for leg in &route.legs {
        let limit = graph.ways[leg.way].maxspeed_kmh.map_or(-1.0, |v| v.round());
        for p in &leg.points {
            if points.last().map_or(true, |q| (q.lat, q.lon) != *p) {
                points.push(FfiComapsLatLon { lat: p.0, lon: p.1 });
                limits.push(limit.into());
            }
        }
    }
    let turns = graph.maneuvers(&route).to_text();
    FfiComapsRoute {
        code: FfiComapsRouteCode::Ok,
        length_m: route.length_m,
        time_s: route.time_s,
        build_time_s: started.elapsed().as_secs_f64(),
        points,
        error_message: None,
        turns_json: turns.clone(),
        instructions_json: turns,
        ascent_m: 0.0,
        descent_m: 0.0,
        elevation_json: "[]".to_string(),
        router_mode: "navi".to_string(),
        speed_limits_json: Json::Array(limits).to_text(),
    }
}

/// The nearest road of the map within `max_m`, as the road-near answer.
fn road_near(map_path: &str, lat: f64, lon: f64, profile: TravelProfile, max_m: f64) -> Option<(FfiRoadNearInfo, f64)> {
    let graph = router::default_graph(map_path, Mode::for_profile(profile)).ok()?;
    let (segment, _, _, distance) = graph.snap(lat, lon, max_m)?;
    let way = graph.segment_way(segment);
    let limit = way.maxspeed_kmh;
    Some((
        FfiRoadNearInfo {
            label: way.label(),
            speed_limit_kmh: limit.unwrap_or_else(|| crate::helpers::default_speed_kmh(&way.highway)),
            highway: Some(way.highway.clone()).filter(|h| !h.is_empty()),
            maxspeed_posted: limit.is_some(),
            limit_from_conditional: false,
            maxspeed_type: None,
            maxspeed_variable: false,
        },
        distance,
    ))
}

/// Session search hits matching the query (a category matches the kind's value).
fn session_search(query: &str, is_category: bool, max_results: usize) -> Vec<FfiSearchHit> {
    let (maps, position, viewport) = with_session(|s| (s.maps.clone(), s.position, s.viewport));
    let mut rows = Vec::new();
    for (leaf, map) in &maps {
        rows.extend(place_index::rows_from_map(map, leaf));
    }
    let hits: Vec<(String, PlaceHit)> = if is_category {
        let wanted = place_index::fold(query.trim()).replace(' ', "_");
        rows.into_iter()
            .filter(|r| r.hit.kind.split(':').nth(1).map_or(false, |v| place_index::fold(v).contains(&wanted) || wanted.contains(&place_index::fold(v))))
            .map(|r| (r.region, r.hit))
            .collect()
    } else {
        let regions: Vec<(i64, String)> = rows.iter().map(|r| (r.hit.osm_id, r.region.clone())).collect();
        place_index::search(rows, query, usize::MAX, position, "")
            .into_iter()
            .map(|h| (regions.iter().find(|r| r.0 == h.osm_id).map(|r| r.1.clone()).unwrap_or_default(), h))
            .collect()
    };
    let in_view = |h: &PlaceHit| viewport.map_or(true, |(a, b, c, d)| h.lat >= a && h.lat <= c && h.lon >= b && h.lon <= d);
    let mut hits: Vec<(String, PlaceHit)> = hits;
    // In the viewport first, then by distance to the position (the search kept its own order).
    hits.sort_by_key(|(_, h)| !in_view(h));
    if is_category {
        if let Some((lat, lon)) = position {
            hits.sort_by(|a, b| {
                (!in_view(&a.1)).cmp(&!in_view(&b.1)).then(
                    haversine_m(lat, lon, a.1.lat, a.1.lon).partial_cmp(&haversine_m(lat, lon, b.1.lat, b.1.lon)).unwrap_or(std::cmp::Ordering::Equal),
                )
            });
        }
    }
    hits.into_iter()
        .take(max_results)
        .map(|(leaf, h)| FfiSearchHit {
            address: [h.sub_area.as_str(), h.municipality.as_str()].iter().filter(|p| !p.is_empty()).cloned().collect::<Vec<_>>().join(", "),
            feature_type: h.kind.clone(),
            distance_m: position.map_or(0.0, |(lat, lon)| haversine_m(lat, lon, h.lat, h.lon)),
            kind: FfiSearchHitKind::Feature,
            source: "comaps".to_string(),
            merged_sources: Vec::new(),
            category_key: if is_category { Some(query.to_string()) } else { None },
            feature_id: Some(h.osm_id as u32),
            mwm_name: Some(leaf),
            name: h.name,
            lat: h.lat,
            lon: h.lon,
        })
        .collect()
}

#[allow(clippy::too_many_arguments)]
fn car_plan(
    pbf_path: &str, start_lat: f64, start_lon: f64, end_lat: f64, end_lon: f64, profile: TravelProfile,
    avoid_motorways: bool, toll_policy: FfiTollPolicy, avoid_ferries: bool, avoid_tunnels: bool,
    vehicle: Option<FfiVehicleLimits>, via_points: &[FfiLatLon],
) -> CorridorRouteResult {
    let mut points = vec![(start_lat, start_lon)];
    points.extend(via_points.iter().map(|v| (v.lat, v.lon)));
    points.push((end_lat, end_lon));
    let opts = Options {
        avoid_motorways,
        avoid_tolls: false,
        penalize_tolls: toll_policy == FfiTollPolicy::Penalize,
        avoid_ferries,
        avoid_tunnels,
        // The stored limits bind the profiles the app applies them to (cars, trucks, mobile homes), not motorcycles.
        limits: vehicle
            .filter(|_| matches!(profile, TravelProfile::Car | TravelProfile::CarElectric | TravelProfile::Truck | TravelProfile::TruckElectric | TravelProfile::MobileHome))
            .unwrap_or_default(),
    };
    let mut avoided = Vec::new();
    if avoid_motorways {
        avoided.push("motorways");
    }
    if opts.penalize_tolls {
        avoided.push("tolls");
    }
    if avoid_ferries {
        avoided.push("ferries");
    }
    if avoid_tunnels {
        avoided.push("tunnels");
    }
    plan("PLAN_CAR_ROUTE", pbf_path, &points, Mode::for_profile(profile), &opts, toll_text(toll_policy), &avoided)
}

const SAMPLE_STEP_M: f64 = 25.0;
const LIMIT_CONE_M: f64 = 60.0;
const SEARCH_BATCH: usize = 10;
const SNAP_SUGGESTION_DEFAULT_M: f64 = 2_000.0;

/// Loads the map files under the storage path as the session's leaves.
fn open_session(storage_path: String) -> FfiComapsSessionOpen {
    let started = std::time::Instant::now();
    let files = map_files_under(&storage_path);
    let mut maps = Vec::new();
    let mut errors = Vec::new();
    for file in &files {
        match router::load_map(file) {
            Ok(map) => maps.push((leaf_id(file), map)),
            Err(e) => errors.push(e),
        }
    }
    let init_ms = started.elapsed().as_secs_f64() * 1000.0;
    let ok = !maps.is_empty();
    with_session(|s| {
        s.open = ok;
        s.storage_path = storage_path.clone();
        s.map_files = files;
        s.maps = maps;
    });
    let error_message = if ok {
        None
    } else if let Some(e) = errors.first() {
        Some(e.clone())
    } else {
        Some(format!("no map files under {}", storage_path))
    };
    FfiComapsSessionOpen { ok, init_ms, register_ms: 0.0, sidecars_loaded: 0, error_message }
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
        let region = region_id.map(|r| r.trim().trim_matches('/').to_string()).filter(|r| !r.is_empty())
            .unwrap_or_else(|| place_index::region_of(&pbf_path));
        let sleep_ms = TEST_INDEX_PHASE_SLEEP_MS.load(Ordering::Relaxed);
        if sleep_ms > 0 {
            std::thread::sleep(std::time::Duration::from_millis(sleep_ms));
        }
        match place_index::build(&pbf_path, &index_db_path, &region) {
            Ok(count) => format!("PASS: {} places of region {} indexed into {}", count, region, index_db_path),
            Err(e) => format!("FAIL: {}", e),
        }
    }

    /// Indexes the pack's first readable map file for the region.
    fn uniffi_navi_fn_func_ensure_place_index_for_pack_region(pack_dir: String, index_db_path: String, region_id: String) -> String {
        let mut last_error = format!("no map file in {}", pack_dir);
        let mut files: Vec<_> = std::fs::read_dir(&pack_dir).into_iter().flatten().flatten().map(|e| e.path()).filter(|p| p.is_file()).collect();
        files.sort();
        for file in files {
            match place_index::build(&file.to_string_lossy(), &index_db_path, &region_id) {
                Ok(count) => return format!("PASS: {} places of region {} indexed into {}", count, region_id, index_db_path),
                Err(e) => last_error = e,
            }
        }
        format!("FAIL: {}", last_error)
    }

    fn uniffi_navi_fn_func_ensure_pack_region_place_index(data_dir: String, region_id: String, force_rebuild: bool) -> String {
        let _ = (data_dir, force_rebuild);
        format!("FAIL: no pack data for region {}", region_id)
    }

    fn uniffi_navi_fn_func_clear_place_index_region_rows(index_db_path: String, region_id: String) -> String {
        let mut rows = match place_index::load(&index_db_path) {
            Ok(rows) => rows,
            Err(e) => return format!("FAIL: {}", e),
        };
        let before = rows.len();
        rows.retain(|r| r.region != region_id);
        match place_index::save(&index_db_path, &rows) {
            Ok(()) => format!("PASS: {} rows of region {} removed", before - rows.len(), region_id),
            Err(e) => format!("FAIL: {}", e),
        }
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

    fn uniffi_navi_fn_func_place_index_checkpoint_truncate(index_db_path: String) -> String {
        match sqlite::Db::open(&index_db_path, true).and_then(|db| db.exec("PRAGMA wal_checkpoint(TRUNCATE)")) {
            Ok(()) => "PASS".to_string(),
            Err(e) => format!("FAIL: {}", e),
        }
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
        std::mem::take(&mut *lock(&WAL_QUARANTINE_REGIONS))
    }

    fn uniffi_navi_fn_func_place_index_has_entries(index_db_path: String) -> bool {
        place_index::load(&index_db_path).map(|rows| !rows.is_empty()).unwrap_or(false)
    }

    /// Writes a compact copy of the index (SQLite's VACUUM INTO).
    fn uniffi_navi_fn_func_place_index_vacuum_into(index_db_path: String, out_path: String) -> String {
        let copied = sqlite::Db::open(&index_db_path, false).and_then(|db| {
            let mut vacuum = db.prepare("VACUUM INTO ?1")?;
            vacuum.bind(&[sqlite::Value::Text(&out_path)])?;
            vacuum.step()
        });
        match copied {
            Ok(_) => format!("PASS: {} compacted into {}", index_db_path, out_path),
            Err(e) => format!("FAIL: {}", e),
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
        *lock(&PLACE_SEARCH_LOCALE) = locale;
    }

    /// An unreadable index answers with the one "index:error" row the app looks for.
    fn uniffi_navi_fn_func_search_places(index_db_path: String, query: String, limit: u32) -> Vec<PlaceHit> {
        match place_index::load(&index_db_path) {
            Ok(rows) => place_index::search(rows, &query, limit as usize, None, ""),
            Err(e) => vec![place_index::error_hit(&e)],
        }
    }

    fn uniffi_navi_fn_func_search_places_biased(
        index_db_path: String, query: String, limit: u32, bias_lat: f64, bias_lon: f64, visible_region: String,
    ) -> Vec<PlaceHit> {
        match place_index::load(&index_db_path) {
            Ok(rows) => place_index::search(rows, &query, limit as usize, Some((bias_lat, bias_lon)), &visible_region),
            Err(e) => vec![place_index::error_hit(&e)],
        }
    }

    fn uniffi_navi_fn_func_nearby_places(index_db_path: String, lat: f64, lon: f64, radius_m: f64, limit: u32) -> Vec<PlaceHit> {
        match place_index::load(&index_db_path) {
            Ok(rows) => place_index::nearby(rows, lat, lon, radius_m, limit as usize),
            Err(e) => vec![place_index::error_hit(&e)],
        }
    }

    fn uniffi_navi_fn_func_named_buildings_in_bbox(
        index_db_path: String, min_lat: f64, min_lon: f64, max_lat: f64, max_lon: f64, limit: u32,
    ) -> String {
        let _ = (index_db_path, min_lat, min_lon, max_lat, max_lon, limit);
        "[]".to_string()
    }

    /// "ready" when the route network was prepared from the map as it is now, "stale" when the
    /// map changed since, else "missing".
    fn uniffi_navi_fn_func_indexed_maps_status(pbf_path: String, data_dir: String) -> String {
        match prepared(&pbf_path, &indexed_marker(&pbf_path, &data_dir)) {
            Some(true) => "ready",
            Some(false) => "stale",
            None => "missing",
        }
        .to_string()
    }

    fn uniffi_navi_fn_func_ensure_indexed_maps(
        pbf_path: String, data_dir: String, elev_dir: String, region_id: String, progress_on_convert_channel: bool,
    ) -> String {
        let _ = (elev_dir, progress_on_convert_channel);
        let marker = indexed_marker(&pbf_path, &data_dir);
        if prepared(&pbf_path, &marker) == Some(true) {
            return format!("PASS: route network of {} is ready", region_id);
        }
        match prepare(&pbf_path, &marker, Mode::for_profile(TravelProfile::Car)) {
            Ok(built) => format!("PASS: route network of {} prepared ({})", region_id, built),
            Err(e) => format!("FAIL: {}", e),
        }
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
        open_session(storage_path)
    }

    fn uniffi_navi_fn_func_comaps_session_is_open() -> bool {
        with_session(|s| s.open)
    }

    fn uniffi_navi_fn_func_comaps_session_close() -> () {
        with_session(|s| {
            s.open = false;
            s.map_files.clear();
            s.maps.clear();
        })
    }

    fn uniffi_navi_fn_func_comaps_session_cancel() -> () {
        router::CANCELLED.store(true, Ordering::Relaxed)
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
        let _ = wetland_hook;
        session_route(profile, (from_lat, from_lon), (to_lat, to_lon))
    }

    fn uniffi_navi_fn_func_comaps_route_once(
        storage_path: String, writable_path: String, sidecar_dir: Option<String>, profile: FfiComapsProfile,
        from_lat: f64, from_lon: f64, to_lat: f64, to_lon: f64, wetland_hook: bool,
    ) -> FfiComapsRoute {
        let _ = (writable_path, sidecar_dir, wetland_hook);
        let open = open_session(storage_path);
        if !open.ok {
            return comaps_failure(FfiComapsRouteCode::NotInit, &open.error_message.unwrap_or_default());
        }
        session_route(profile, (from_lat, from_lon), (to_lat, to_lon))
    }

    fn uniffi_navi_fn_func_comaps_session_snap_suggestion(
        profile: FfiComapsProfile, code: FfiComapsRouteCode, lat: f64, lon: f64, radius_m: f64,
    ) -> FfiSnapSuggestion {
        let radius = if radius_m > 0.0 { radius_m } else { SNAP_SUGGESTION_DEFAULT_M };
        let is_start = code != FfiComapsRouteCode::EndNotOnRoad;
        let graph = session_graph(comaps_mode(profile));
        let snapped = graph.as_ref().and_then(|g| g.snap(lat, lon, radius).map(|s| (g, s)));
        match snapped {
            Some((g, (segment, point, _, distance))) => FfiSnapSuggestion {
                found: true,
                is_start,
                original_lat: lat,
                original_lon: lon,
                snap_lat: point.0,
                snap_lon: point.1,
                distance_m: distance,
                feature_id: 0,
                segment_idx: segment as u32,
                mwm_name: None,
                message: format!("Nearest road: {}, {:.0} m away", g.segment_way(segment).label(), distance),
                error_message: None,
            },
            None => FfiSnapSuggestion {
                found: false,
                is_start,
                original_lat: lat,
                original_lon: lon,
                snap_lat: lat,
                snap_lon: lon,
                message: format!("no road within {:.0} m", radius),
                error_message: if graph.is_none() { Some("the map session is not open".to_string()) } else { None },
                ..FfiSnapSuggestion::default()
            },
        }
    }

    /// The loaded leaf whose data covers the point.
    fn uniffi_navi_fn_func_comaps_leaf_for_point(lat: f64, lon: f64) -> Option<String> {
        with_session(|s| {
            s.maps.iter().find(|(_, m)| m.bounds().map_or(false, |(a, b, c, d)| lat >= a && lat <= c && lon >= b && lon <= d)).map(|(id, _)| id.clone())
        })
    }

    /// The leaves (of those asked about) that carry no vehicle limit tags, or are not loaded.
    fn uniffi_navi_fn_func_comaps_leaves_missing_vehicle_limits(leaf_ids: Vec<String>) -> Vec<String> {
        with_session(|s| {
            leaf_ids.into_iter().filter(|id| !s.maps.iter().any(|(leaf, m)| leaf == id && m.has_vehicle_limits())).collect()
        })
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
        let listener = ForeignSearchListener::new(listener);
        let request_id = NEXT_SEARCH_ID.fetch_add(1, Ordering::Relaxed);
        let hits = session_search(&query, is_category, max_results as usize);
        let mut chunks: Vec<Vec<FfiSearchHit>> = hits.chunks(SEARCH_BATCH).map(|c| c.to_vec()).collect();
        let last = chunks.pop().unwrap_or_default();
        for chunk in chunks {
            if lock(&CANCELLED_SEARCHES).contains(&request_id) {
                break;
            }
            let batch = FfiSearchBatch { request_id, hits: chunk, is_final: false, cancelled: false };
            listener.on_batch(&batch).unwrap_or_else(|e| panic!("search listener failed: {}", e));
        }
        let cancelled = lock(&CANCELLED_SEARCHES).contains(&request_id);
        let hits = if cancelled { Vec::new() } else { last };
        let batch = FfiSearchBatch { request_id, hits, is_final: true, cancelled };
        listener.on_batch(&batch).unwrap_or_else(|e| panic!("search listener failed: {}", e));
        request_id
    }

    fn uniffi_navi_fn_func_comaps_search_cancel(request_id: u64) -> () {
        lock(&CANCELLED_SEARCHES).push(request_id)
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
        let _ = (cache_dir, elev_dir);
        road_near(&pbf_path, lat, lon, profile, max_m).map(|r| r.0).unwrap_or_default()
    }

    fn uniffi_navi_fn_func_road_label_near(
        pbf_path: String, cache_dir: String, elev_dir: String, lat: f64, lon: f64, profile: TravelProfile, max_m: f64,
    ) -> String {
        let _ = (cache_dir, elev_dir);
        road_near(&pbf_path, lat, lon, profile, max_m).map(|r| r.0.label).unwrap_or_default()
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
        let _ = (cache_dir, elev_dir, heading_deg);
        match road_near(&pbf_path, lat, lon, profile, LIMIT_CONE_M) {
            Some((road, distance)) => obj(vec![
                ("label", road.label.into()),
                ("highway", road.highway.into()),
                ("speed_limit_kmh", road.speed_limit_kmh.into()),
                ("maxspeed_posted", road.maxspeed_posted.into()),
                ("distance_m", distance.into()),
                ("changed", current_limit_kmh.map_or(true, |c| (c - road.speed_limit_kmh).abs() > 0.5).into()),
            ])
            .to_text(),
            None => "{}".to_string(),
        }
    }

    /// The height at the point from the terrain DEMs at `elev_dir` (a file, or a directory of them
    /// such as the `dem-*.pmtiles` the Tools panel downloads), each in the stand-in's plain DEM
    /// format, an ESRI ASCII grid (`ncols`, `nrows`, `xllcorner`, `yllcorner`, `cellsize`, an
    /// optional `NODATA_value`, then the heights row by row from the north): the height of the
    /// cell that holds the point in the first grid that covers it; none where no grid does.
    fn uniffi_navi_fn_func_elevation_at(elev_dir: String, lat: f64, lon: f64) -> Option<f64> {
        let path = std::path::Path::new(&elev_dir);
        let mut files: Vec<std::path::PathBuf> = match std::fs::read_dir(path) {
            Ok(entries) => entries.flatten().map(|e| e.path()).filter(|p| p.is_file()).collect(),
            Err(_) => vec![path.to_path_buf()],
        };
        files.sort();
        for file in files {
            let text = match std::fs::read_to_string(&file) {
                Ok(text) => text,
                Err(_) => continue,
            };
            let mut words = text.split_whitespace().peekable();
            let mut head = std::collections::HashMap::new();
            while let Some(key) = words.next_if(|w| w.starts_with(|c: char| c.is_ascii_alphabetic())) {
                head.insert(key.to_ascii_lowercase(), words.next().and_then(|v| v.parse::<f64>().ok()));
            }
            let get = |key: &str| head.get(key).copied().flatten();
            let (Some(cols), Some(rows), Some(x0), Some(y0), Some(cell)) =
                (get("ncols"), get("nrows"), get("xllcorner"), get("yllcorner"), get("cellsize"))
            else {
                continue;
            };
            let (col, row) = (((lon - x0) / cell).floor(), ((lat - y0) / cell).floor());
            if col < 0.0 || row < 0.0 || col >= cols || row >= rows {
                continue;
            }
            let height = words.nth(((rows - 1.0 - row) * cols + col) as usize).and_then(|v| v.parse::<f64>().ok());
            if let Some(h) = height.filter(|h| Some(*h) != get("nodata_value")) {
                return Some(h);
            }
        }
        None
    }

    /// The country of the smallest served region box holding the point (see downloads.rs).
    fn uniffi_navi_fn_func_country_iso_at(lat: f64, lon: f64) -> Option<String> {
        crate::downloads::country_at(lat, lon)
    }

    /// Ready when the pack server names the country of at least one region.
    fn uniffi_navi_fn_func_country_polys_ready() -> bool {
        crate::downloads::served_countries().map_or(false, |c| !c.is_empty())
    }

    /// Milliseconds the country boxes took to load.
    fn uniffi_navi_fn_func_warm_country_polys() -> i64 {
        let started = std::time::Instant::now();
        let _ = crate::downloads::served_countries();
        started.elapsed().as_millis() as i64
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
        let _ = (elev_dir, cache_dir, use_eco, prefer_official_networks, data_dir, pack_dir, long_trip_enabled, allowed_countries);
        car_plan(&pbf_path, start_lat, start_lon, end_lat, end_lon, profile, avoid_motorways, toll_policy, avoid_ferries, avoid_tunnels, vehicle, &via_points)
    }

    fn uniffi_navi_fn_func_plan_car_route_at(
        pbf_path: String, elev_dir: String, cache_dir: String, start_lat: f64, start_lon: f64, end_lat: f64,
        end_lon: f64, use_eco: bool, profile: TravelProfile, avoid_motorways: bool, toll_policy: FfiTollPolicy,
        avoid_ferries: bool, avoid_tunnels: bool, vehicle: Option<FfiVehicleLimits>, prefer_official_networks: bool,
        departure_local_iso: String, data_dir: String, pack_dir: String, long_trip_enabled: bool,
        allowed_countries: Option<Vec<String>>, via_points: Vec<FfiLatLon>,
    ) -> CorridorRouteResult {
        let _ = (elev_dir, cache_dir, use_eco, prefer_official_networks, departure_local_iso, data_dir, pack_dir);
        let _ = (long_trip_enabled, allowed_countries);
        car_plan(&pbf_path, start_lat, start_lon, end_lat, end_lon, profile, avoid_motorways, toll_policy, avoid_ferries, avoid_tunnels, vehicle, &via_points)
    }

    fn uniffi_navi_fn_func_plan_hiking_route(
        pbf_path: String, elev_dir: String, cache_dir: String, waypoints_json: String,
        prefer_official_networks: bool, prefer_pilgrim_routes: bool, data_dir: String, avoid_ferries: bool,
    ) -> CorridorRouteResult {
        let _ = (elev_dir, cache_dir, prefer_official_networks, prefer_pilgrim_routes, data_dir);
        let points = crate::helpers::json_points(&waypoints_json);
        if points.len() < 2 {
            return CorridorRouteResult {
                report: "TEST_KIND=PLAN_HIKING_ROUTE\nFAIL: a hiking route needs at least two waypoints\n".to_string(),
                ..route_failure("PLAN_HIKING_ROUTE", &pbf_path, "allow")
            };
        }
        let opts = Options { avoid_ferries, ..Options::default() };
        let avoided: Vec<&str> = if avoid_ferries { vec!["ferries"] } else { Vec::new() };
        plan("PLAN_HIKING_ROUTE", &pbf_path, &points, Mode::Foot, &opts, "allow", &avoided)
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
        router::CANCELLED.store(true, Ordering::Relaxed)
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
        router::CANCELLED.store(false, Ordering::Relaxed)
    }

    fn uniffi_navi_fn_func_convert_progress_snapshot() -> String {
        obj(vec![("running", false.into()), ("pct", 0u32.into())]).to_text()
    }

    fn uniffi_navi_fn_func_convert_progress_clear() -> () {}

    fn uniffi_navi_fn_func_corridor_skeleton_is_ready(pack_dir: String, stem: String, profile: TravelProfile) -> bool {
        match pack_map(&pack_dir, &stem) {
            Some(map) => prepared(&map, &skeleton_marker(&pack_dir, &stem, profile, "skeleton")) == Some(true),
            None => false,
        }
    }

    fn uniffi_navi_fn_func_corridor_skeleton_progress_snapshot() -> FfiCorridorSkeletonProgress {
        lock(&SKELETON_PROGRESS).clone().unwrap_or_default()
    }

    /// Prepares the pack's route network for the profile (the corridor skeleton).
    fn uniffi_navi_fn_func_ensure_corridor_skeleton(pack_dir: String, stem: String, profile: TravelProfile) -> String {
        let progress = |running: bool, pct: u8, message: String| {
            *lock(&SKELETON_PROGRESS) = Some(FfiCorridorSkeletonProgress { stem: stem.clone(), region_label: stem.replace(['-', '_'], " "), running, pct, message });
        };
        let map = match pack_map(&pack_dir, &stem) {
            Some(map) => map,
            None => return format!("FAIL: no map for {} in {}", stem, pack_dir),
        };
        let marker = skeleton_marker(&pack_dir, &stem, profile, "skeleton");
        if prepared(&map, &marker) == Some(true) {
            return format!("PASS: skeleton of {} is ready", stem);
        }
        progress(true, 0, "building".to_string());
        let result = prepare(&map, &marker, Mode::for_profile(profile));
        match result {
            Ok(built) => {
                progress(false, 100, format!("built ({})", built));
                format!("PASS: skeleton of {} built ({})", stem, built)
            }
            Err(e) => {
                progress(false, 0, e.clone());
                format!("FAIL: {}", e)
            }
        }
    }

    fn uniffi_navi_fn_func_ferry_sidecar_is_ready(pack_dir: String, stem: String, profile: TravelProfile) -> bool {
        match pack_map(&pack_dir, &stem) {
            Some(map) => prepared(&map, &skeleton_marker(&pack_dir, &stem, profile, "ferries")) == Some(true),
            None => false,
        }
    }

    fn uniffi_navi_fn_func_ferry_sidecar_progress_snapshot() -> FfiFerrySidecarProgress {
        lock(&FERRY_PROGRESS).clone().unwrap_or_default()
    }

    /// Lists the pack map's ferry lines next to it (the ferry sidecar).
    fn uniffi_navi_fn_func_ensure_ferry_sidecar(pack_dir: String, stem: String, profile: TravelProfile) -> String {
        let map_path = match pack_map(&pack_dir, &stem) {
            Some(map) => map,
            None => return format!("FAIL: no map for {} in {}", stem, pack_dir),
        };
        let map = match router::load_map(&map_path) {
            Ok(map) => map,
            Err(e) => return format!("FAIL: {}", e),
        };
        let ferries = map.ways.iter().filter(|w| crate::osm::tag(&w.tags, "route") == Some("ferry")).count();
        let marker = skeleton_marker(&pack_dir, &stem, profile, "ferries");
        let written = stamp(&map_path).map(|st| std::fs::write(&marker, format!("{}\nferries={}\n", st, ferries)));
        let message = format!("{} ferry lines", ferries);
        *lock(&FERRY_PROGRESS) = Some(FfiFerrySidecarProgress {
            stem: stem.clone(), region_label: stem.replace(['-', '_'], " "), running: false, pct: 100, message: message.clone(),
        });
        match written {
            Some(Ok(())) => format!("PASS: {}", message),
            _ => format!("FAIL: cannot write {}", marker.display()),
        }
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
        map_hazards(&pbf_path, Hazard::RoadSign)
    }

    fn uniffi_navi_fn_func_load_speed_cameras_json(pbf_path: String) -> String {
        map_hazards(&pbf_path, Hazard::SpeedCamera)
    }

    fn uniffi_navi_fn_func_load_school_pois_json(pbf_path: String) -> String {
        map_hazards(&pbf_path, Hazard::School)
    }

    fn uniffi_navi_fn_func_load_speed_bumps_json(pbf_path: String) -> String {
        map_hazards(&pbf_path, Hazard::SpeedBump)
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
        *lock(&HAZARDS) = Some(hazards);
        stats
    }

    /// Loads the map's hazards unless they are held for it already; counts what is held.
    fn uniffi_navi_fn_func_ensure_live_hazards_loaded(pbf_path: String) -> FfiLiveHazardLoadStats {
        let held = lock(&HAZARDS).as_ref().map_or(false, |h| h.key == pbf_path);
        if !held {
            if let Ok(map) = router::load_map(&pbf_path) {
                let list = |h| map_items::hazards(&map, h).as_array().to_vec();
                let hazards = Hazards {
                    key: pbf_path.clone(),
                    signs: list(Hazard::RoadSign),
                    cameras: list(Hazard::SpeedCamera),
                    children: list(Hazard::School),
                    bumps: list(Hazard::SpeedBump),
                };
                *lock(&HAZARDS) = Some(hazards);
            }
        }
        let guard = lock(&HAZARDS);
        match guard.as_ref().filter(|h| h.key == pbf_path) {
            Some(h) => FfiLiveHazardLoadStats {
                signs: h.signs.len() as u32,
                children: h.children.len() as u32,
                cameras: h.cameras.len() as u32,
                bumps: h.bumps.len() as u32,
                compact_json_utf8: [&h.signs, &h.cameras, &h.children, &h.bumps].iter().map(|l| Json::Array(l.to_vec()).to_text().len() as u64).sum(),
                cone_m: HAZARD_CONE_M,
            },
            None => FfiLiveHazardLoadStats { cone_m: HAZARD_CONE_M, ..FfiLiveHazardLoadStats::default() },
        }
    }

    fn uniffi_navi_fn_func_live_hazards_road_signs_json() -> String {
        Json::Array(lock(&HAZARDS).as_ref().map(|h| h.signs.clone()).unwrap_or_default()).to_text()
    }

    fn uniffi_navi_fn_func_live_hazards_speed_cameras_json() -> String {
        Json::Array(lock(&HAZARDS).as_ref().map(|h| h.cameras.clone()).unwrap_or_default()).to_text()
    }

    fn uniffi_navi_fn_func_live_hazards_children_json() -> String {
        Json::Array(lock(&HAZARDS).as_ref().map(|h| h.children.clone()).unwrap_or_default()).to_text()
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
        let _ = (use_discovery_chain, cache_dir);
        let url = format!("http://{}:{}/{}", host, port, DATEX_SITUATIONS);
        let error = if !enabled {
            "disabled".to_string()
        } else if wifi_only && !on_wifi {
            "waiting for Wi-Fi".to_string()
        } else {
            match crate::http::get_text(&url) {
                Ok(text) => {
                    // The situations within DATEX_NEAR_ROUTE_M of the route's line are active.
                    let route: Vec<(f64, f64)> = json_list(&route_lat_lon_json).iter().filter_map(Json::lat_lon).collect();
                    let active: Vec<Json> = json_list(&text)
                        .into_iter()
                        .filter(|s| s.lat_lon().map_or(false, |(lat, lon)| distance_to_line_m(&route, lat, lon) <= DATEX_NEAR_ROUTE_M))
                        .collect();
                    return obj(vec![
                        ("ok", true.into()),
                        ("overlay_enabled", true.into()),
                        ("data_source", url.into()),
                        ("active", Json::Array(active)),
                        ("inactive", Json::Array(Vec::new())),
                    ])
                    .to_text();
                }
                Err(e) => format!("no traffic data from {}:{}: {}", host, port, e),
            }
        };
        obj(vec![("ok", false.into()), ("error", error.into()), ("active", Json::Array(Vec::new()))]).to_text()
    }

    // ---- POIs along the way ----

    fn uniffi_navi_fn_func_poi_lookahead_ingest_from_json(key: String, pois_json: String) -> FfiPoiLookaheadLoadStats {
        poi_stats(keep_pois(key, json_list(&pois_json)))
    }

    /// Takes the map's POIs into the look-ahead; an unreadable map adds none.
    fn uniffi_navi_fn_func_ensure_poi_lookahead_loaded(data_dir: String, pbf_path: String) -> FfiPoiLookaheadLoadStats {
        let _ = data_dir;
        match router::load_map(&pbf_path) {
            Ok(map) => poi_stats(keep_pois(format!("map|{}", pbf_path), map_items::pois(&map, None))),
            Err(_) => poi_stats(0),
        }
    }

    /// Takes the POIs of the pack maps that cover the point; 0 records when none covers it.
    fn uniffi_navi_fn_func_ensure_poi_lookahead_covering(data_dir: String, pack_dirs_json: String, lat: f64, lon: f64) -> FfiPoiLookaheadLoadStats {
        let _ = data_dir;
        let dirs: Vec<String> = match Json::parse(&pack_dirs_json) {
            Ok(list) => list.as_array().iter().filter_map(|d| d.as_str().map(str::to_string)).collect(),
            Err(_) => pack_dirs_json.split([',', ';']).map(|d| d.trim().to_string()).filter(|d| !d.is_empty()).collect(),
        };
        let mut found = 0;
        for dir in dirs {
            let files = std::fs::read_dir(&dir).into_iter().flatten().flatten().map(|e| e.path()).filter(|p| p.is_file());
            for file in files {
                let path = file.to_string_lossy().into_owned();
                let map = match router::load_map(&path) {
                    Ok(map) => map,
                    Err(_) => continue,
                };
                if map.bounds().map_or(false, |(a, b, c, d)| lat >= a && lat <= c && lon >= b && lon <= d) {
                    let items = map_items::pois(&map, None);
                    found += items.len();
                    keep_pois(format!("pack|{}", path), items);
                }
            }
        }
        poi_stats(found)
    }

    fn uniffi_navi_fn_func_poi_lookahead_query_json(
        lat: f64, lon: f64, heading_deg: Option<f64>, enabled: bool, strict_hours_unknown: bool,
    ) -> String {
        if !enabled {
            return obj(vec![("hits", Json::Array(Vec::new()))]).to_text();
        }
        let all: Vec<Json> = lock(&POIS).iter().flat_map(|(_, items)| items.clone()).collect();
        // Strict mode leaves out places whose opening hours are unknown.
        let known: Vec<Json> = all
            .into_iter()
            .filter(|p| !strict_hours_unknown || p.get("tags").and_then(|t| t.text("opening_hours")).is_some())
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

    /// The forecast for the point, fetched from the server's file for its cell of 0.1°
    /// (`weather/<lat>_<lon>.json`, one decimal each), a `timeseries` of entries with their `time`
    /// (`YYYY-MM-DDTHH:MM:SSZ`), `temp_c`, `icon` and `summary`: the answer is the entry under way
    /// now (the last one begun, else the first), fetched again after an hour.
    fn uniffi_navi_fn_func_weather_refresh_json(data_dir: String, lat: f64, lon: f64, enabled: bool, app_active: bool, manual: bool) -> String {
        let _ = (data_dir, app_active, manual);
        if !enabled {
            return obj(vec![("ok", false.into()), ("error", "disabled".into())]).to_text();
        }
        let url = crate::config::server_url(&format!("weather/{:.1}_{:.1}.json", lat, lon));
        let now = crate::settings::now_unix();
        let forecast = crate::http::get_text(&url).and_then(|text| Json::parse(&text)).and_then(|root| {
            let series = root.get("timeseries").map(Json::as_array).unwrap_or_default();
            let begun = series.iter().filter(|e| e.text("time").map_or(false, |t| t <= crate::settings::iso_utc(now).as_str())).last();
            begun.or(series.first()).cloned().ok_or_else(|| format!("no forecast in {}", url))
        });
        match forecast {
            Ok(entry) => obj(vec![
                ("ok", true.into()),
                ("temp_c", entry.num("temp_c").into()),
                ("icon", entry.text("icon").unwrap_or("").into()),
                ("summary", entry.text("summary").unwrap_or("").into()),
                ("time", entry.text("time").unwrap_or("").into()),
                ("fetched_at_unix", (now as f64).into()),
                ("next_fetch_unix", ((now + 3600) as f64).into()),
                ("provider", url.into()),
            ])
            .to_text(),
            Err(e) => obj(vec![("ok", false.into()), ("error", e.into())]).to_text(),
        }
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
