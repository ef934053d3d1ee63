//! Stand-in for the native library navi: plain routing over the highway ways of the OSM XML
//! map data (see `osm`): the fastest path by travel time (Dijkstra), with each travel profile's
//! road classes and speeds, one-way streets for motor vehicles, the avoid options by the ways'
//! tags, the vehicle limits (maxheight, maxweight, maxwidth) and via points in order.

use crate::abi::lock;
use std::cmp::Ordering;
use std::collections::{BinaryHeap, HashMap};
use std::sync::atomic::{AtomicBool, Ordering as AtomicOrdering};
use std::sync::{Arc, Mutex};

use crate::geo::{bearing_deg, haversine_m, point_segment_m};
use crate::helpers::{default_speed_kmh, highway_label, parse_maxspeed_kmh, road_label};
use crate::json::{obj, Json};
use crate::osm::{self, tag, MapData, Way};
use crate::types::{FfiVehicleLimits, TravelProfile};

/// Set by `cancel_in_flight_plan`; a running search stops at its next check.
pub static CANCELLED: AtomicBool = AtomicBool::new(false);

/// How far a start, via or end point may lie from a usable way.
pub const SNAP_RADIUS_M: f64 = 500.0;
const FERRY_KMH: f64 = 20.0;
const TOLL_PENALTY: f64 = 3.0;
const MIN_LEG_M: f64 = 0.5;

#[derive(Clone, Copy, Debug, PartialEq)]
pub enum Mode {
    /// A motor vehicle; its top speed (km/h).
    Motor { max_kmh: f64, truck: bool },
    Bicycle { factor: f64 },
    Foot,
}

impl Mode {
    pub fn for_profile(profile: TravelProfile) -> Mode {
        match profile {
            TravelProfile::Truck | TravelProfile::TruckElectric => Mode::Motor { max_kmh: 80.0, truck: true },
            TravelProfile::MobileHome => Mode::Motor { max_kmh: 90.0, truck: true },
            TravelProfile::Bicycle => Mode::Bicycle { factor: 1.0 },
            TravelProfile::BicycleElectric => Mode::Bicycle { factor: 1.4 },
            TravelProfile::Hiking => Mode::Foot,
            _ => Mode::Motor { max_kmh: 130.0, truck: false },
        }
    }
}

#[derive(Clone, Debug, Default)]
pub struct Options {
    pub avoid_motorways: bool,
    pub avoid_tolls: bool,
    pub penalize_tolls: bool,
    pub avoid_ferries: bool,
    pub avoid_tunnels: bool,
    pub limits: FfiVehicleLimits,
}

/// What a route needs to know of a way.
#[derive(Clone, Debug)]
pub struct WayInfo {
    pub name: String,
    pub road_ref: String,
    pub highway: String,
    pub maxspeed_kmh: Option<f64>,
    pub toll: bool,
    pub tunnel: bool,
    pub ferry: bool,
}

impl WayInfo {
    pub fn label(&self) -> String {
        if self.ferry && self.name.is_empty() {
            return "Ferry".to_string();
        }
        road_label(&self.name, &self.road_ref, &self.highway)
    }
}

#[derive(Clone, Copy)]
struct Edge {
    to: usize,
    way: usize,
    length_m: f64,
    time_s: f64,
}

pub struct Graph {
    coords: Vec<(f64, f64)>,
    edges: Vec<Vec<Edge>>,
    pub ways: Vec<WayInfo>,
    /// Every usable segment once: (from, to, way, forward allowed, backward allowed, speed km/h).
    segments: Vec<(usize, usize, usize, bool, bool, f64)>,
}

fn yes(value: Option<&str>) -> bool {
    matches!(value, Some("yes") | Some("true") | Some("1"))
}

/// A limit tag in metres or tonnes ("3.5", "3.5 m", "7 t"); None when absent or unreadable.
fn limit_value(value: Option<&str>) -> Option<f64> {
    let text = value?.trim();
    let number: String = text.chars().take_while(|c| c.is_ascii_digit() || *c == '.').collect();
    number.parse().ok()
}

/// The speed (km/h) of a way for a mode, or None when the mode may not use it.
fn way_speed(way: &Way, mode: Mode, opts: &Options) -> Option<f64> {
    let t = &way.tags;
    let ferry = tag(t, "route") == Some("ferry");
    let highway = tag(t, "highway").unwrap_or("");
    if highway.is_empty() && !ferry {
        return None;
    }
    if matches!(tag(t, "access"), Some("no") | Some("private")) {
        return None;
    }
    if ferry {
        return if opts.avoid_ferries { None } else { Some(FERRY_KMH) };
    }
    if opts.avoid_tunnels && tag(t, "tunnel").map_or(false, |v| v != "no") {
        return None;
    }
    if opts.avoid_tolls && yes(tag(t, "toll")) {
        return None;
    }
    let class = highway.trim_end_matches("_link");
    match mode {
        Mode::Motor { max_kmh, truck } => {
            if matches!(tag(t, "motor_vehicle"), Some("no")) || matches!(tag(t, "motorcar"), Some("no")) && !truck {
                return None;
            }
            if !matches!(class, "motorway" | "trunk" | "primary" | "secondary" | "tertiary" | "unclassified" | "residential" | "living_street" | "service" | "road") {
                return None;
            }
            if opts.avoid_motorways && class == "motorway" {
                return None;
            }
            let l = &opts.limits;
            let too_big = |limit: Option<f64>, size: Option<f64>| matches!((limit, size), (Some(a), Some(b)) if b > a);
            if too_big(limit_value(tag(t, "maxheight")), l.height_m)
                || too_big(limit_value(tag(t, "maxwidth")), l.width_m)
                || too_big(limit_value(tag(t, "maxlength")), l.length_m)
                || too_big(limit_value(tag(t, "maxweight")), l.total_weight_kg.map(|kg| kg / 1000.0))
                || too_big(limit_value(tag(t, "maxaxleload")), l.axle_weight_kg.map(|kg| kg / 1000.0))
            {
                return None;
            }
            let posted = tag(t, "maxspeed").and_then(parse_maxspeed_kmh);
            Some(posted.unwrap_or_else(|| default_speed_kmh(highway)).min(max_kmh))
        }
        Mode::Bicycle { factor } => {
            if matches!(tag(t, "bicycle"), Some("no")) || matches!(class, "motorway" | "trunk") || highway == "steps" {
                return None;
            }
            let base = match class {
                "cycleway" => 18.0,
                "footway" | "pedestrian" | "bridleway" => 8.0,
                "path" | "track" => 12.0,
                _ => 16.0,
            };
            Some(base * factor)
        }
        Mode::Foot => {
            if matches!(tag(t, "foot"), Some("no")) || matches!(class, "motorway" | "trunk") {
                return None;
            }
            Some(if highway == "steps" { 2.0 } else { 4.5 })
        }
    }
}

/// Forward and backward permission of a way for a mode (one-way streets bind motor vehicles).
fn directions(way: &Way, mode: Mode) -> (bool, bool) {
    if !matches!(mode, Mode::Motor { .. }) {
        return (true, true);
    }
    let t = &way.tags;
    match tag(t, "oneway") {
        Some("-1") | Some("reverse") => (false, true),
        Some("no") => (true, true),
        value if yes(value) => (true, false),
        _ if tag(t, "junction") == Some("roundabout") || tag(t, "highway") == Some("motorway") => (true, false),
        _ => (true, true),
    }
}

impl Graph {
    pub fn build(map: &MapData, mode: Mode, opts: &Options) -> Graph {
        let mut index: HashMap<i64, usize> = HashMap::new();
        let mut graph = Graph { coords: Vec::new(), edges: Vec::new(), ways: Vec::new(), segments: Vec::new() };
        for way in &map.ways {
            let speed = match way_speed(way, mode, opts) {
                Some(s) if s > 0.0 => s,
                _ => continue,
            };
            let (forward, backward) = directions(way, mode);
            let t = &way.tags;
            let toll = yes(tag(t, "toll"));
            let way_index = graph.ways.len();
            graph.ways.push(WayInfo {
                name: tag(t, "name").unwrap_or("").to_string(),
                road_ref: tag(t, "ref").unwrap_or("").to_string(),
                highway: tag(t, "highway").unwrap_or("").to_string(),
                maxspeed_kmh: tag(t, "maxspeed").and_then(parse_maxspeed_kmh),
                toll,
                tunnel: tag(t, "tunnel").map_or(false, |v| v != "no"),
                ferry: tag(t, "route") == Some("ferry"),
            });
            let penalty = if toll && opts.penalize_tolls { TOLL_PENALTY } else { 1.0 };
            let mut previous: Option<usize> = None;
            for node_id in &way.nodes {
                let node = match map.node(*node_id) {
                    Some(n) => n,
                    None => continue,
                };
                let here = *index.entry(*node_id).or_insert_with(|| {
                    graph.coords.push((node.lat, node.lon));
                    graph.edges.push(Vec::new());
                    graph.coords.len() - 1
                });
                if let Some(prev) = previous {
                    let (a, b) = (graph.coords[prev], graph.coords[here]);
                    let length_m = haversine_m(a.0, a.1, b.0, b.1);
                    let time_s = length_m / (speed / 3.6) * penalty;
                    if forward {
                        graph.edges[prev].push(Edge { to: here, way: way_index, length_m, time_s });
                    }
                    if backward {
                        graph.edges[here].push(Edge { to: prev, way: way_index, length_m, time_s });
                    }
                    graph.segments.push((prev, here, way_index, forward, backward, speed));
                }
                previous = Some(here);
            }
        }
        graph
    }

    /// The nearest usable segment within `max_m`: (segment index, snapped point, fraction, distance).
    pub fn snap(&self, lat: f64, lon: f64, max_m: f64) -> Option<(usize, (f64, f64), f64, f64)> {
        self.segments
            .iter()
            .enumerate()
            .map(|(i, s)| {
                let (d, p, t) = point_segment_m(lat, lon, self.coords[s.0], self.coords[s.1]);
                (i, p, t, d)
            })
            .filter(|s| s.3 <= max_m)
            .min_by(|a, b| a.3.partial_cmp(&b.3).unwrap_or(Ordering::Equal))
    }

    /// (nodes, directed edges) of the network.
    pub fn size(&self) -> (usize, usize) {
        (self.coords.len(), self.edges.iter().map(Vec::len).sum())
    }

    pub fn segment_way(&self, segment: usize) -> &WayInfo {
        &self.ways[self.segments[segment].2]
    }
}

#[derive(Debug, PartialEq)]
pub enum RouteError {
    StartNotOnRoad,
    EndNotOnRoad,
    /// A via point (its index) lies off the road network.
    ViaNotOnRoad(usize),
    NotFound,
    Cancelled,
}

/// One stretch of the route on one way.
#[derive(Clone, Debug)]
pub struct Leg {
    pub way: usize,
    pub points: Vec<(f64, f64)>,
    pub length_m: f64,
    pub time_s: f64,
}

#[derive(Debug)]
pub struct Route {
    pub legs: Vec<Leg>,
    pub length_m: f64,
    pub time_s: f64,
    pub expansions: u64,
}

impl Route {
    pub fn points(&self) -> Vec<(f64, f64)> {
        let mut out: Vec<(f64, f64)> = Vec::new();
        for leg in &self.legs {
            for p in &leg.points {
                if out.last() != Some(p) {
                    out.push(*p);
                }
            }
        }
        out
    }
}

#[derive(PartialEq)]
struct Queued(f64, usize);

impl Eq for Queued {}

impl Ord for Queued {
    fn cmp(&self, other: &Queued) -> Ordering {
        other.0.partial_cmp(&self.0).unwrap_or(Ordering::Equal)
    }
}

impl PartialOrd for Queued {
    fn partial_cmp(&self, other: &Queued) -> Option<Ordering> {
        Some(self.cmp(other))
    }
}

/// A start or end point joined to its snapped segment: edges to the segment's ends as the way's
/// directions allow.
struct Joint {
    point: (f64, f64),
    /// (graph node, way, length, time) reachable from (or reaching) the joint.
    links: Vec<(usize, usize, f64, f64)>,
}

impl Graph {
    fn joint(&self, segment: usize, point: (f64, f64), leaving: bool) -> Joint {
        let (a, b, way, forward, backward, speed) = self.segments[segment];
        let mut links = Vec::new();
        let mps = speed / 3.6;
        let to = |node: usize| haversine_m(point.0, point.1, self.coords[node].0, self.coords[node].1);
        // Leaving the joint towards b goes forward; towards a goes backward (and the reverse
        // when arriving).
        if (leaving && forward) || (!leaving && backward) {
            links.push((b, way, to(b), to(b) / mps));
        }
        if (leaving && backward) || (!leaving && forward) {
            links.push((a, way, to(a), to(a) / mps));
        }
        Joint { point, links }
    }

    /// The fastest path between two joints (Dijkstra); legs grouped by way.
    fn path(&self, from: &Joint, to: &Joint, expansions: &mut u64) -> Result<Vec<Leg>, RouteError> {
        let n = self.coords.len();
        let mut best = vec![f64::INFINITY; n];
        let mut came: Vec<Option<(usize, usize, f64, f64)>> = vec![None; n];
        let mut heap = BinaryHeap::new();
        for &(node, way, len, time) in &from.links {
            if time < best[node] {
                best[node] = time;
                came[node] = Some((usize::MAX, way, len, time));
                heap.push(Queued(time, node));
            }
        }
        let targets: HashMap<usize, (usize, f64, f64)> = to.links.iter().map(|&(node, way, len, time)| (node, (way, len, time))).collect();
        let mut finish: Option<(f64, usize)> = None;
        while let Some(Queued(cost, node)) = heap.pop() {
            if cost > best[node] {
                continue;
            }
            if finish.map_or(false, |(f, _)| cost >= f) {
                break;
            }
            *expansions += 1;
            if *expansions % 4096 == 0 && CANCELLED.load(AtomicOrdering::Relaxed) {
                return Err(RouteError::Cancelled);
            }
            if let Some(&(_, _, time)) = targets.get(&node) {
                if finish.map_or(true, |(f, _)| cost + time < f) {
                    finish = Some((cost + time, node));
                }
            }
            for edge in &self.edges[node] {
                let next = cost + edge.time_s;
                if next < best[edge.to] {
                    best[edge.to] = next;
                    came[edge.to] = Some((node, edge.way, edge.length_m, edge.time_s));
                    heap.push(Queued(next, edge.to));
                }
            }
        }
        let (_, last) = finish.ok_or(RouteError::NotFound)?;
        // Steps back from the last node: (point, way of the step into it, length, time).
        let mut steps: Vec<((f64, f64), usize, f64, f64)> = Vec::new();
        let (end_way, end_len, end_time) = targets[&last];
        steps.push((to.point, end_way, end_len, end_time));
        let mut node = last;
        loop {
            let (prev, way, len, time) = came[node].expect("every reached node has a predecessor");
            steps.push((self.coords[node], way, len, time));
            if prev == usize::MAX {
                break;
            }
            node = prev;
        }
        steps.reverse();
        let mut legs: Vec<Leg> = Vec::new();
        let mut at = from.point;
        for (point, way, len, time) in steps {
            match legs.last_mut() {
                // A step of no length (a joint on a node) stays with the leg before it; a leg of no
                // length yet (a start on a node) takes the way that it drives on next.
                Some(leg) if leg.way == way || len < MIN_LEG_M || leg.length_m < MIN_LEG_M || self.ways[leg.way].label() == self.ways[way].label() => {
                    if leg.length_m < MIN_LEG_M { leg.way = way; }
                    leg.points.push(point);
                    leg.length_m += len;
                    leg.time_s += time;
                }
                _ => legs.push(Leg { way, points: vec![at, point], length_m: len, time_s: time }),
            }
            at = point;
        }
        Ok(legs)
    }

    /// The fastest route through the points in order.
    pub fn route(&self, points: &[(f64, f64)], snap_m: f64) -> Result<Route, RouteError> {
        let mut snaps = Vec::new();
        for (i, p) in points.iter().enumerate() {
            match self.snap(p.0, p.1, snap_m) {
                Some(s) => snaps.push(s),
                None if i == 0 => return Err(RouteError::StartNotOnRoad),
                None if i == points.len() - 1 => return Err(RouteError::EndNotOnRoad),
                None => return Err(RouteError::ViaNotOnRoad(i - 1)),
            }
        }
        let mut legs: Vec<Leg> = Vec::new();
        let mut expansions = 0;
        for pair in snaps.windows(2) {
            let (from, to) = (pair[0], pair[1]);
            if from.0 == to.0 {
                // Both on one segment: straight along it when its direction allows.
                let (_, _, way, forward, backward, speed) = self.segments[from.0];
                if (to.2 >= from.2 && forward) || (to.2 <= from.2 && backward) {
                    let len = haversine_m(from.1 .0, from.1 .1, to.1 .0, to.1 .1);
                    legs.push(Leg { way, points: vec![from.1, to.1], length_m: len, time_s: len / (speed / 3.6) });
                    continue;
                }
            }
            let start = self.joint(from.0, from.1, true);
            let end = self.joint(to.0, to.1, false);
            legs.extend(self.path(&start, &end, &mut expansions)?);
        }
        let length_m = legs.iter().map(|l| l.length_m).sum();
        let time_s = legs.iter().map(|l| l.time_s).sum();
        Ok(Route { legs, length_m, time_s, expansions })
    }

    /// Turn-by-turn maneuvers as the app reads them: one a change of road, then the arrival.
    pub fn maneuvers(&self, route: &Route) -> Json {
        let mut out = Vec::new();
        let mut previous_bearing: Option<f64> = None;
        for (i, leg) in route.legs.iter().enumerate() {
            let info = &self.ways[leg.way];
            let start = leg.points[0];
            let next = leg.points.get(1).copied().unwrap_or(start);
            let bearing = bearing_deg(start.0, start.1, next.0, next.1);
            let kind = match previous_bearing {
                None => "depart",
                Some(before) => {
                    let turn = (bearing - before + 540.0) % 360.0 - 180.0;
                    if turn > 30.0 {
                        "turn_right"
                    } else if turn < -30.0 {
                        "turn_left"
                    } else {
                        "continue"
                    }
                }
            };
            let last = leg.points[leg.points.len() - 1];
            let before_end = leg.points[leg.points.len().saturating_sub(2)];
            previous_bearing = Some(bearing_deg(before_end.0, before_end.1, last.0, last.1));
            out.push(maneuver(kind, start, leg.length_m, info, i == 0));
        }
        if let Some(leg) = route.legs.last() {
            let end = leg.points[leg.points.len() - 1];
            out.push(maneuver("destination", end, 0.0, &self.ways[leg.way], false));
        }
        Json::Array(out)
    }

    /// Route samples every `step_m`, each with its road's class, speed and posted limit.
    pub fn samples(&self, route: &Route, step_m: f64) -> Json {
        let mut out = Vec::new();
        let mut done = 0.0;
        let mut next = 0.0;
        for leg in &route.legs {
            let info = &self.ways[leg.way];
            let speed = if leg.time_s > 0.0 { leg.length_m / leg.time_s * 3.6 } else { 0.0 };
            for pair in leg.points.windows(2) {
                let (a, b) = (pair[0], pair[1]);
                let len = haversine_m(a.0, a.1, b.0, b.1);
                while next <= done + len {
                    let t = if len > 0.0 { (next - done) / len } else { 0.0 };
                    let mut sample = vec![
                        ("lat", Json::from(a.0 + (b.0 - a.0) * t)),
                        ("lon", Json::from(a.1 + (b.1 - a.1) * t)),
                        ("cum_m", Json::from(next)),
                        ("speed_kmh", Json::from(speed)),
                        ("highway", if info.highway.is_empty() { Json::Null } else { Json::from(info.highway.clone()) }),
                        ("maxspeed_posted", Json::from(info.maxspeed_kmh.is_some())),
                    ];
                    if let Some(limit) = info.maxspeed_kmh {
                        sample.push(("maxspeed_kmh", Json::from(limit)));
                    }
                    out.push(obj(sample));
                    next += step_m;
                }
                done += len;
            }
        }
        Json::Array(out)
    }
}

fn maneuver(kind: &str, at: (f64, f64), dist_m: f64, info: &WayInfo, first: bool) -> Json {
    let street = info.label();
    let (text_en, text_nb) = match kind {
        "depart" => (format!("Head along {}", street), format!("Kjør langs {}", street)),
        "turn_left" => (format!("Turn left onto {}", street), format!("Ta til venstre inn på {}", street)),
        "turn_right" => (format!("Turn right onto {}", street), format!("Ta til høyre inn på {}", street)),
        "destination" => ("You have arrived".to_string(), "Du er fremme".to_string()),
        _ => (format!("Continue onto {}", street), format!("Fortsett inn på {}", street)),
    };
    let _ = first;
    obj(vec![
        ("lat", at.0.into()),
        ("lon", at.1.into()),
        ("dist_m", dist_m.into()),
        ("kind", kind.into()),
        ("street", if info.name.is_empty() { Json::from("") } else { Json::from(info.name.clone()) }),
        ("ref", info.road_ref.clone().into()),
        ("roundabout_exit", Json::Null),
        ("text_en", text_en.clone().into()),
        ("text_nb", text_nb.clone().into()),
        ("voice_en", text_en.into()),
        ("voice_nb", text_nb.into()),
        ("is_ferry", info.ferry.into()),
        ("is_tunnel", info.tunnel.into()),
    ])
}

/// Parsed map files, kept while the file is unchanged.
static MAPS: Mutex<Vec<(String, std::time::SystemTime, Arc<MapData>)>> = Mutex::new(Vec::new());

/// The map file's data, read once per version of the file.
pub fn load_map(path: &str) -> Result<Arc<MapData>, String> {
    let modified = std::fs::metadata(path).and_then(|m| m.modified()).map_err(|e| format!("unreadable map {}: {}", path, e))?;
    let mut maps = lock(&MAPS);
    if let Some((_, _, map)) = maps.iter().find(|(p, m, _)| p == path && *m == modified) {
        return Ok(map.clone());
    }
    let map = Arc::new(osm::read_map(path)?);
    maps.retain(|(p, _, _)| p != path);
    maps.push((path.to_string(), modified, map.clone()));
    Ok(map)
}

/// Networks with the default options, by map and mode (the map's `Arc` tells its version).
static GRAPHS: Mutex<Vec<(Arc<MapData>, Mode, Arc<Graph>)>> = Mutex::new(Vec::new());

/// The map's network for the mode with no avoid options, built once per map version.
pub fn default_graph(map_path: &str, mode: Mode) -> Result<Arc<Graph>, String> {
    let map = load_map(map_path)?;
    let mut graphs = lock(&GRAPHS);
    if let Some((_, _, graph)) = graphs.iter().find(|(m, md, _)| Arc::ptr_eq(m, &map) && *md == mode) {
        return Ok(graph.clone());
    }
    let graph = Arc::new(Graph::build(&map, mode, &Options::default()));
    // Networks of maps no longer cached are dropped with them.
    graphs.retain(|(m, _, _)| Arc::strong_count(m) > 1);
    graphs.push((map, mode, graph.clone()));
    Ok(graph)
}

/// The class label of a way's highway tag, for reports.
pub fn class_label(info: &WayInfo) -> String {
    highway_label(&info.highway)
}
