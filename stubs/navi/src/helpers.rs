//! Stand-in for the native library navi: the pure helpers, each computed from its arguments
//! (distances, offsets, display texts, speed limits, profile rules, route samples, GPX).

use std::sync::Mutex;

use crate::abi::{export, lock};
use crate::geo::{haversine_m, line_length_m, offset_lat_lon_m, resample};
use crate::json::{obj, Json};
use crate::types::{FfiGpsFix, FfiLatLon, FfiTollPolicy, TravelProfile};
use crate::xml::{self, Event};

/// The speed a highway class has when no limit is posted (km/h).
pub fn default_speed_kmh(highway: &str) -> f64 {
    match highway.trim_end_matches("_link") {
        "motorway" => 110.0,
        "trunk" => 90.0,
        "primary" => 80.0,
        "secondary" => 70.0,
        "tertiary" => 60.0,
        "unclassified" => 50.0,
        "residential" | "living_street" | "service" => 30.0,
        "track" => 20.0,
        "path" | "footway" | "cycleway" | "bridleway" | "pedestrian" | "steps" => 5.0,
        _ => 50.0,
    }
}

/// A maxspeed tag in km/h ("80", "50 mph", "NO:urban" gives none).
pub fn parse_maxspeed_kmh(tag: &str) -> Option<f64> {
    let tag = tag.trim();
    let (number, mph) = match tag.strip_suffix("mph") {
        Some(n) => (n.trim(), true),
        None => (tag.trim_end_matches("km/h").trim(), false),
    };
    let value: f64 = number.parse().ok()?;
    if value <= 0.0 {
        return None;
    }
    Some(if mph { value * 1.609_344 } else { value })
}

pub fn highway_label(highway: &str) -> String {
    let label = match highway {
        "motorway" => "Motorway",
        "motorway_link" => "Motorway ramp",
        "trunk" => "Trunk road",
        "trunk_link" => "Trunk road ramp",
        "primary" | "primary_link" => "Primary road",
        "secondary" | "secondary_link" => "Secondary road",
        "tertiary" | "tertiary_link" => "Tertiary road",
        "unclassified" => "Minor road",
        "residential" => "Residential street",
        "living_street" => "Living street",
        "service" => "Service road",
        "track" => "Track",
        "path" => "Path",
        "footway" => "Footway",
        "cycleway" => "Cycleway",
        "pedestrian" => "Pedestrian street",
        "" => "Road",
        other => return other.replace('_', " "),
    };
    label.to_string()
}

/// "Name (ref)", or the ref, or the class label when the road has neither.
pub fn road_label(name: &str, road_ref: &str, highway: &str) -> String {
    match (name.trim(), road_ref.trim()) {
        ("", "") => highway_label(highway),
        (n, "") => n.to_string(),
        ("", r) => r.to_string(),
        (n, r) => format!("{} ({})", n, r),
    }
}

/// The `[lat, lon]` points of a JSON array (pairs or objects); a `{"points": [...]}` or
/// `{"coords": [...]}` object also works.
pub fn json_points(text: &str) -> Vec<(f64, f64)> {
    let root = match Json::parse(text) {
        Ok(root) => root,
        Err(_) => return Vec::new(),
    };
    let list = root.get("points").or_else(|| root.get("coords")).unwrap_or(&root);
    list.as_array().iter().filter_map(Json::lat_lon).collect()
}

/// Route samples as the app's sim/route sample lists read them, every `step_m` along the line.
pub fn sim_samples(line: &[(f64, f64)], speed_kmh: f64, step_m: f64) -> Json {
    Json::Array(
        resample(line, step_m)
            .into_iter()
            .map(|((lat, lon), cum_m)| {
                obj(vec![
                    ("lat", lat.into()),
                    ("lon", lon.into()),
                    ("cum_m", cum_m.into()),
                    ("speed_kmh", speed_kmh.into()),
                    ("highway", Json::Null),
                    ("maxspeed_posted", false.into()),
                ])
            })
            .collect(),
    )
}

/// Keeps at most `max` points of a line, evenly spread, first and last kept.
fn thin(points: &[(f64, f64)], max: usize) -> Vec<(f64, f64)> {
    if max == 0 || points.len() <= max {
        return points.to_vec();
    }
    if max == 1 {
        return vec![points[0]];
    }
    (0..max).map(|i| points[i * (points.len() - 1) / (max - 1)]).collect()
}

#[derive(Default)]
struct GpxLine {
    name: Option<String>,
    points: Vec<(f64, f64)>,
    elevations: Vec<f64>,
}

#[derive(Default)]
struct GpxWaypoint {
    lat: f64,
    lon: f64,
    name: Option<String>,
    desc: Option<String>,
    sym: Option<String>,
}

/// The GPX text's tracks (segments joined), routes and waypoints, as GpxImport.parseJson reads
/// them; each line keeps at most `max_points` points.
pub fn gpx_parse(text: &str, max_points: usize) -> Json {
    let mut tracks: Vec<GpxLine> = Vec::new();
    let mut routes: Vec<GpxLine> = Vec::new();
    let mut waypoints: Vec<GpxWaypoint> = Vec::new();
    let mut doc_name: Option<String> = None;
    let mut unsupported: Vec<String> = Vec::new();
    let mut stack: Vec<&str> = Vec::new();
    let mut saw_gpx = false;
    for event in xml::Reader::new(text) {
        match event {
            Event::Start { name, attrs } => {
                let point = || -> Option<(f64, f64)> {
                    Some((xml::attr(&attrs, "lat")?.trim().parse().ok()?, xml::attr(&attrs, "lon")?.trim().parse().ok()?))
                };
                match name {
                    "gpx" => saw_gpx = true,
                    "trk" => tracks.push(GpxLine::default()),
                    "rte" => routes.push(GpxLine::default()),
                    "trkpt" | "rtept" => {
                        let line = if name == "trkpt" { tracks.last_mut() } else { routes.last_mut() };
                        if let (Some(line), Some(p)) = (line, point()) {
                            line.points.push(p);
                        }
                    }
                    "wpt" => {
                        if let Some((lat, lon)) = point() {
                            waypoints.push(GpxWaypoint { lat, lon, ..GpxWaypoint::default() });
                        }
                    }
                    "metadata" | "trkseg" | "name" | "desc" | "sym" | "ele" | "time" | "cmt" | "type"
                    | "extensions" => {}
                    other => {
                        if stack.iter().all(|p| *p != "extensions") && !unsupported.iter().any(|u| u == other) {
                            unsupported.push(other.to_string());
                        }
                    }
                }
                stack.push(name);
            }
            Event::End { .. } => {
                stack.pop();
            }
            Event::Text(value) => {
                let value = value.trim().to_string();
                let field = stack.last().copied().unwrap_or("");
                let parent = if stack.len() >= 2 { stack[stack.len() - 2] } else { "" };
                match (parent, field) {
                    ("metadata", "name") | ("gpx", "name") => doc_name = Some(value),
                    ("trk", "name") => tracks.last_mut().into_iter().for_each(|t| t.name = Some(value.clone())),
                    ("rte", "name") => routes.last_mut().into_iter().for_each(|r| r.name = Some(value.clone())),
                    ("trkpt", "ele") | ("rtept", "ele") => {
                        let line = if parent == "trkpt" { tracks.last_mut() } else { routes.last_mut() };
                        if let (Some(line), Ok(e)) = (line, value.parse::<f64>()) {
                            line.elevations.push(e);
                        }
                    }
                    ("wpt", "name") => waypoints.last_mut().into_iter().for_each(|w| w.name = Some(value.clone())),
                    ("wpt", "desc") => waypoints.last_mut().into_iter().for_each(|w| w.desc = Some(value.clone())),
                    ("wpt", "sym") => waypoints.last_mut().into_iter().for_each(|w| w.sym = Some(value.clone())),
                    _ => {}
                }
            }
        }
    }
    if !saw_gpx {
        return obj(vec![("ok", false.into()), ("error", "not a GPX file".into())]);
    }
    let mut bounds: Option<[f64; 4]> = None;
    let mut extend = |lat: f64, lon: f64| {
        let b = bounds.get_or_insert([lat, lon, lat, lon]);
        b[0] = b[0].min(lat);
        b[1] = b[1].min(lon);
        b[2] = b[2].max(lat);
        b[3] = b[3].max(lon);
    };
    let mut lines_json = |lines: &[GpxLine]| -> Json {
        Json::Array(
            lines
                .iter()
                .map(|line| {
                    line.points.iter().for_each(|p| extend(p.0, p.1));
                    let ascent = if line.elevations.len() >= 2 {
                        Json::from(line.elevations.windows(2).map(|e| (e[1] - e[0]).max(0.0)).sum::<f64>())
                    } else {
                        Json::Null
                    };
                    let kept = thin(&line.points, max_points);
                    obj(vec![
                        ("name", line.name.clone().into()),
                        ("points", Json::Array(kept.iter().map(|p| vec![p.0, p.1].into()).collect())),
                        ("original_point_count", line.points.len().into()),
                        ("length_m", line_length_m(&line.points).into()),
                        ("ascent_m", ascent),
                    ])
                })
                .collect(),
        )
    };
    let tracks_json = lines_json(&tracks);
    let routes_json = lines_json(&routes);
    for w in &waypoints {
        extend(w.lat, w.lon);
    }
    let waypoints_json = Json::Array(
        waypoints
            .iter()
            .map(|w| {
                obj(vec![
                    ("name", w.name.clone().into()),
                    ("desc", w.desc.clone().into()),
                    ("lat", w.lat.into()),
                    ("lon", w.lon.into()),
                    ("sym", w.sym.clone().into()),
                ])
            })
            .collect(),
    );
    obj(vec![
        ("ok", true.into()),
        ("name", doc_name.into()),
        ("tracks", tracks_json),
        ("routes", routes_json),
        ("waypoints", waypoints_json),
        ("unsupported", unsupported.into()),
        ("bounds", bounds.map(|b| b.to_vec()).into()),
    ])
}

/// A GPX document with one route (`rte_json`: its points) and one track (the polyline).
pub fn route_gpx(name: &str, time_iso: &str, rte_json: &str, polyline: &str) -> String {
    let mut out = String::from("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
    out.push_str("<gpx version=\"1.1\" creator=\"navi\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n");
    out.push_str(&format!("  <metadata><name>{}</name>", xml::escape(name)));
    if !time_iso.trim().is_empty() {
        out.push_str(&format!("<time>{}</time>", xml::escape(time_iso.trim())));
    }
    out.push_str("</metadata>\n");
    let route = json_points(rte_json);
    if !route.is_empty() {
        out.push_str(&format!("  <rte><name>{}</name>\n", xml::escape(name)));
        for (lat, lon) in route {
            out.push_str(&format!("    <rtept lat=\"{:.7}\" lon=\"{:.7}\"/>\n", lat, lon));
        }
        out.push_str("  </rte>\n");
    }
    let track = crate::polyline::decode(polyline);
    if !track.is_empty() {
        out.push_str(&format!("  <trk><name>{}</name><trkseg>\n", xml::escape(name)));
        for (lat, lon) in track {
            out.push_str(&format!("    <trkpt lat=\"{:.7}\" lon=\"{:.7}\"/>\n", lat, lon));
        }
        out.push_str("  </trkseg></trk>\n");
    }
    out.push_str("</gpx>\n");
    out
}

/// The nearest item of a JSON list of located items within `max_m`, with its distance.
fn nearest_item(items_json: &str, lat: f64, lon: f64, max_m: f64) -> Json {
    let items = Json::parse(items_json).unwrap_or(Json::Array(Vec::new()));
    let best = items
        .as_array()
        .iter()
        .filter_map(|item| item.lat_lon().map(|(la, lo)| (haversine_m(lat, lon, la, lo), item)))
        .filter(|(d, _)| *d <= max_m)
        .min_by(|a, b| a.0.partial_cmp(&b.0).unwrap_or(std::cmp::Ordering::Equal));
    match best {
        Some((distance, item)) => obj(vec![("found", true.into()), ("distance_m", distance.into()), ("item", item.clone())]),
        None => obj(vec![("found", false.into())]),
    }
}

const WARNING_RADIUS_M: f64 = 500.0;

static LAST_GPS_FIX: Mutex<Option<FfiGpsFix>> = Mutex::new(None);

export! {
    fn uniffi_navi_fn_func_init_native_logging() -> () {}

    fn uniffi_navi_fn_func_ffi_linkage_smoke_test() -> String {
        format!("OK navi stand-in {}", env!("CARGO_PKG_VERSION"))
    }

    fn uniffi_navi_fn_func_haversine_km(lat1: f64, lon1: f64, lat2: f64, lon2: f64) -> f64 {
        crate::geo::haversine_km(lat1, lon1, lat2, lon2)
    }

    fn uniffi_navi_fn_func_offset_lat_lon_m(lat: f64, lon: f64, east_m: f64, north_m: f64) -> FfiLatLon {
        let (lat, lon) = offset_lat_lon_m(lat, lon, east_m, north_m);
        FfiLatLon { lat, lon }
    }

    fn uniffi_navi_fn_func_approach_phase_for_distance(active: bool, distance_m: f64) -> String {
        let phase = if !active || distance_m < 30.0 || distance_m > 800.0 {
            "hidden"
        } else if distance_m <= 200.0 {
            "urgency"
        } else {
            "appear"
        };
        phase.to_string()
    }

    fn uniffi_navi_fn_func_format_approach_distance(distance_m: f64, prefer_metric: bool) -> String {
        let d = distance_m.max(0.0);
        if prefer_metric {
            if d >= 1000.0 {
                format!("{:.1} km", d / 1000.0)
            } else {
                format!("{} m", ((d / 10.0).round() * 10.0) as i64)
            }
        } else {
            let miles = d / 1609.344;
            if miles >= 0.1 {
                format!("{:.1} mi", miles)
            } else {
                format!("{} ft", ((d * 3.28084 / 10.0).round() * 10.0) as i64)
            }
        }
    }

    fn uniffi_navi_fn_func_format_avoid_motorways_report(avoid_motorways: bool, priority_path_share_pct: f64) -> String {
        if avoid_motorways {
            format!("Motorways avoided; {:.0}% on preferred roads", priority_path_share_pct)
        } else {
            format!("Motorways allowed; {:.0}% on preferred roads", priority_path_share_pct)
        }
    }

    fn uniffi_navi_fn_func_format_route_avoidance_report(
        avoid_motorways: bool, toll_policy: FfiTollPolicy, avoid_ferries: bool, avoid_tunnels: bool,
        priority_path_share_pct: f64,
    ) -> String {
        let mut parts = Vec::new();
        if avoid_motorways {
            parts.push("no motorways");
        }
        if toll_policy == FfiTollPolicy::Penalize {
            parts.push("tolls avoided where possible");
        }
        if avoid_ferries {
            parts.push("no ferries");
        }
        if avoid_tunnels {
            parts.push("no tunnels");
        }
        let avoided = if parts.is_empty() { "nothing avoided".to_string() } else { parts.join(", ") };
        format!("{}; {:.0}% on preferred roads", avoided, priority_path_share_pct)
    }

    fn uniffi_navi_fn_func_format_current_road_label(name: Option<String>, road_ref: Option<String>, highway: Option<String>) -> String {
        road_label(&name.unwrap_or_default(), &road_ref.unwrap_or_default(), &highway.unwrap_or_default())
    }

    fn uniffi_navi_fn_func_highway_class_display_label(highway: String) -> String {
        highway_label(highway.trim())
    }

    fn uniffi_navi_fn_func_overspeed_delta_kmh(speed_kmh: Option<f64>, limit_kmh: Option<f64>) -> Option<f64> {
        match (speed_kmh, limit_kmh) {
            (Some(speed), Some(limit)) if limit > 0.0 && speed > limit => Some(speed - limit),
            _ => None,
        }
    }

    fn uniffi_navi_fn_func_resolve_speed_limit_kmh(posted_kmh: Option<f64>, maxspeed_conditional: Option<String>, highway: Option<String>) -> f64 {
        // A conditional limit ("60 @ (wet)") counts when nothing is posted.
        let conditional = maxspeed_conditional
            .as_deref()
            .and_then(|c| c.split('@').next())
            .and_then(parse_maxspeed_kmh);
        match posted_kmh.filter(|p| *p > 0.0).or(conditional) {
            Some(limit) => limit,
            None => default_speed_kmh(highway.as_deref().unwrap_or("")),
        }
    }

    fn uniffi_navi_fn_func_eco_mode_default(profile: TravelProfile) -> bool {
        matches!(profile, TravelProfile::CarElectric | TravelProfile::TruckElectric | TravelProfile::MotorcycleElectric)
    }

    fn uniffi_navi_fn_func_eco_mode_toggleable(profile: TravelProfile) -> bool {
        profile.is_motor_vehicle()
    }

    fn uniffi_navi_fn_func_travel_profile_locks_avoid_motorways(profile: TravelProfile) -> bool {
        !profile.is_motor_vehicle()
    }

    fn uniffi_navi_fn_func_travel_profile_locks_avoid_tunnels(profile: TravelProfile) -> bool {
        profile == TravelProfile::Hiking
    }

    fn uniffi_navi_fn_func_travel_profile_menu_focus(profile: TravelProfile) -> bool {
        profile.is_truck() || profile.is_bicycle()
    }

    fn uniffi_navi_fn_func_sim_samples_json_from_lat_lon(coords_json: String, speed_kmh: f64) -> String {
        // One sample a second of travel at the given speed.
        let step_m = (speed_kmh / 3.6).max(1.0);
        sim_samples(&json_points(&coords_json), speed_kmh, step_m).to_text()
    }

    fn uniffi_navi_fn_func_gpx_parse_json(text: String, max_points_per_line: u32) -> String {
        gpx_parse(&text, max_points_per_line as usize).to_text()
    }

    fn uniffi_navi_fn_func_route_to_gpx(name: String, time_iso: String, rte_json: String, route_polyline: String) -> String {
        route_gpx(&name, &time_iso, &rte_json, &route_polyline)
    }

    fn uniffi_navi_fn_func_nearest_road_sign_warning_json(signs_json: String, lat: f64, lon: f64) -> String {
        nearest_item(&signs_json, lat, lon, WARNING_RADIUS_M).to_text()
    }

    fn uniffi_navi_fn_func_nearest_school_proximity_warning_json(schools_json: String, lat: f64, lon: f64) -> String {
        nearest_item(&schools_json, lat, lon, WARNING_RADIUS_M).to_text()
    }

    fn uniffi_navi_fn_func_nearest_speed_camera_warning_json(cameras_json: String, lat: f64, lon: f64, opted_in: bool) -> String {
        if !opted_in {
            return obj(vec![("found", false.into())]).to_text();
        }
        nearest_item(&cameras_json, lat, lon, WARNING_RADIUS_M).to_text()
    }

    fn uniffi_navi_fn_func_schools_near_route_corridor_json(schools_json: String, sim_samples_json: String, margin_m: f64) -> String {
        let samples = json_points(&sim_samples_json);
        let schools = Json::parse(&schools_json).unwrap_or(Json::Array(Vec::new()));
        let near: Vec<Json> = schools
            .as_array()
            .iter()
            .filter(|s| match s.lat_lon() {
                Some((la, lo)) => samples.iter().any(|p| haversine_m(la, lo, p.0, p.1) <= margin_m),
                None => false,
            })
            .cloned()
            .collect();
        Json::Array(near).to_text()
    }

    fn uniffi_navi_fn_func_long_trip_ors_request_body_json(waypoints_lat_lon_json: String, allowed_countries_json: String) -> String {
        // The routing server takes [lon, lat] coordinates.
        let coordinates: Vec<Json> = json_points(&waypoints_lat_lon_json).iter().map(|p| vec![p.1, p.0].into()).collect();
        let countries = Json::parse(&allowed_countries_json).unwrap_or(Json::Null);
        let mut body = vec![("coordinates", Json::Array(coordinates)), ("instructions", true.into())];
        if !countries.as_array().is_empty() {
            body.push(("options", obj(vec![("avoid_countries", Json::Array(Vec::new())), ("allowed_countries", countries)])));
        }
        obj(body).to_text()
    }

    fn uniffi_navi_fn_func_update_gps_fix(lat: f64, lon: f64, available: bool, speed_kmh: Option<f64>) -> () {
        *lock(&LAST_GPS_FIX) = Some(FfiGpsFix { lat, lon, available, speed_kmh });
    }

    fn uniffi_navi_fn_func_last_gps_fix() -> Option<FfiGpsFix> {
        lock(&LAST_GPS_FIX).clone()
    }

    fn uniffi_navi_fn_func_current_speed_kmh() -> Option<f64> {
        lock(&LAST_GPS_FIX).as_ref().filter(|f| f.available).and_then(|f| f.speed_kmh)
    }

    fn uniffi_navi_fn_func_cluster_assemble_guidance_json(
        route_active: bool, lat: Option<f64>, lon: Option<f64>, heading_deg: Option<f64>,
        speed_kmh: Option<f64>, h_acc_m: Option<f64>, speed_limit_kmh: Option<f64>, overspeed: bool,
        maneuver_type: Option<String>, maneuver_icon_key: Option<String>,
        maneuver_distance_m: Option<f64>, maneuver_street_name: Option<String>, eco_enabled: bool,
        eco_profile: Option<String>, trip_eta: Option<String>, trip_remaining_duration_s: Option<f64>,
        trip_remaining_distance_m: Option<f64>, rest_active: bool, rest_minutes_to_break: Option<f64>,
        rest_distance_to_break_m: Option<f64>, attitude_yaw_deg: Option<f64>,
        attitude_roll_deg: Option<f64>, attitude_pitch_deg: Option<f64>,
        attitude_heading_deg: Option<f64>, imu_calibrated: Option<bool>, route_polyline: String,
        road_sign_warning_json: String, children_warning_json: String, camera_warning_json: String,
        cameras_opted_in: bool, ts: Option<String>,
    ) -> String {
        // Warning texts are JSON themselves; anything unparsable or empty is null.
        let embedded = |text: &str| Json::parse(text).unwrap_or(Json::Null);
        let ts = ts.unwrap_or_else(|| crate::settings::iso_utc(crate::settings::now_unix()));
        obj(vec![
            ("routeActive", route_active.into()),
            ("lat", lat.into()),
            ("lon", lon.into()),
            ("headingDeg", heading_deg.into()),
            ("speedKmh", speed_kmh.into()),
            ("hAccM", h_acc_m.into()),
            ("speedLimitKmh", speed_limit_kmh.into()),
            ("overspeed", overspeed.into()),
            ("maneuverType", maneuver_type.into()),
            ("maneuverIconKey", maneuver_icon_key.into()),
            ("maneuverDistanceM", maneuver_distance_m.into()),
            ("maneuverStreetName", maneuver_street_name.into()),
            ("ecoEnabled", eco_enabled.into()),
            ("ecoProfile", eco_profile.into()),
            ("tripEta", trip_eta.into()),
            ("tripRemainingDurationS", trip_remaining_duration_s.into()),
            ("tripRemainingDistanceM", trip_remaining_distance_m.into()),
            ("restActive", rest_active.into()),
            ("restMinutesToBreak", rest_minutes_to_break.into()),
            ("restDistanceToBreakM", rest_distance_to_break_m.into()),
            ("attitudeYawDeg", attitude_yaw_deg.into()),
            ("attitudeRollDeg", attitude_roll_deg.into()),
            ("attitudePitchDeg", attitude_pitch_deg.into()),
            ("attitudeHeadingDeg", attitude_heading_deg.into()),
            ("imuCalibrated", imu_calibrated.into()),
            ("routePolyline", route_polyline.into()),
            ("roadSignWarning", embedded(&road_sign_warning_json)),
            ("childrenWarning", embedded(&children_warning_json)),
            ("cameraWarning", if cameras_opted_in { embedded(&camera_warning_json) } else { Json::Null }),
            ("camerasOptedIn", cameras_opted_in.into()),
            ("ts", ts.into()),
        ])
        .to_text()
    }
}
