//! Stand-in for the native library navi: the items taken from the tagged features of the OSM XML
//! map data (see `osm`): road signs, speed cameras, schools and speed bumps for the live
//! hazards, and the POIs (fuel, toilets, camp sites, ...) for the look-ahead.

use crate::json::{obj, Json};
use crate::osm::{tag, MapData, Tags};

#[derive(Clone, Copy)]
pub enum Hazard {
    RoadSign,
    SpeedCamera,
    School,
    SpeedBump,
}

/// The POI kinds the look-ahead keeps, as (key, value).
const POI_KINDS: [(&str, &str); 16] = [
    ("amenity", "fuel"), ("amenity", "charging_station"), ("amenity", "toilets"), ("amenity", "drinking_water"),
    ("amenity", "restaurant"), ("amenity", "cafe"), ("amenity", "fast_food"), ("amenity", "parking"),
    ("shop", "supermarket"), ("tourism", "camp_site"), ("tourism", "caravan_site"), ("tourism", "hotel"),
    ("tourism", "alpine_hut"), ("tourism", "wilderness_hut"), ("tourism", "picnic_site"), ("highway", "rest_area"),
];

fn hazard_kind(tags: &Tags, hazard: Hazard) -> Option<String> {
    match hazard {
        Hazard::RoadSign => tag(tags, "traffic_sign").map(str::to_string),
        Hazard::SpeedCamera => (tag(tags, "highway") == Some("speed_camera") || tag(tags, "enforcement") == Some("maxspeed"))
            .then(|| "speed_camera".to_string()),
        Hazard::School => tag(tags, "amenity").filter(|v| matches!(*v, "school" | "kindergarten" | "childcare")).map(str::to_string),
        Hazard::SpeedBump => tag(tags, "traffic_calming").filter(|v| *v != "no").map(str::to_string),
    }
}

/// Every feature of the map whose tags make it a `kind`, as (id, lat, lon, tags, kind); a way
/// stands at the mean of its nodes.
fn features<'a>(map: &'a MapData, kind: impl Fn(&Tags) -> Option<String>) -> Vec<(i64, f64, f64, &'a Tags, String)> {
    let mut out = Vec::new();
    for node in &map.nodes {
        if let Some(k) = kind(&node.tags) {
            out.push((node.id, node.lat, node.lon, &node.tags, k));
        }
    }
    for way in &map.ways {
        if let Some(k) = kind(&way.tags) {
            let points = map.way_points(way);
            if points.is_empty() {
                continue;
            }
            let n = points.len() as f64;
            out.push((way.id, points.iter().map(|p| p.0).sum::<f64>() / n, points.iter().map(|p| p.1).sum::<f64>() / n, &way.tags, k));
        }
    }
    out
}

/// The map's items of one hazard kind as a JSON list.
pub fn hazards(map: &MapData, hazard: Hazard) -> Json {
    Json::Array(
        features(map, |t| hazard_kind(t, hazard))
            .into_iter()
            .map(|(id, lat, lon, tags, kind)| {
                let mut item = vec![("id", Json::from(id as f64)), ("lat", lat.into()), ("lon", lon.into()), ("kind", kind.into())];
                if let Some(name) = tag(tags, "name") {
                    item.push(("name", name.into()));
                }
                if let Some(direction) = tag(tags, "direction") {
                    item.push(("direction", direction.into()));
                }
                if let Some(limit) = tag(tags, "maxspeed").and_then(crate::helpers::parse_maxspeed_kmh) {
                    item.push(("maxspeed_kmh", limit.into()));
                }
                obj(item)
            })
            .collect(),
    )
}

/// The map's POIs for the look-ahead, within the bounds when given, in the record form the app
/// ingests its own POIs in (ComapsSearchBridge.tourismHitsToTaggedPoiJson): `osm_id`, `lat`,
/// `lon`, `name` and the feature's OSM `tags`.
pub fn pois(map: &MapData, within: Option<(f64, f64, f64, f64)>) -> Vec<Json> {
    let kind = |t: &Tags| POI_KINDS.iter().find(|(k, v)| tag(t, k) == Some(*v)).map(|(k, v)| format!("{}:{}", k, v));
    features(map, kind)
        .into_iter()
        .filter(|(_, lat, lon, _, _)| within.map_or(true, |(a, b, c, d)| *lat >= a && *lat <= c && *lon >= b && *lon <= d))
        .map(|(id, lat, lon, tags, _)| {
            obj(vec![
                ("osm_id", Json::from(id as f64)),
                ("lat", lat.into()),
                ("lon", lon.into()),
                ("name", tag(tags, "name").unwrap_or("").into()),
                ("tags", Json::Object(tags.iter().map(|(k, v)| (k.clone(), Json::from(v.as_str()))).collect())),
            ])
        })
        .collect()
}
