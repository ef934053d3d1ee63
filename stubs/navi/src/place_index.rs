//! Stand-in for the native library navi: the place index, built from the named features of the
//! OSM XML map data (see `osm`) and searched by name or position.
//!
//! The index is a SQLite database at the path the app gives, a place a row of `name_entries`:
//! region, OSM id, kind (`key:value`), lat, lon, name, sub-area, municipality. Building a region
//! replaces that region's earlier rows.

use std::cmp::Ordering;
use std::path::Path;

use crate::geo::haversine_m;
use crate::osm::{self, tag, MapData, Tags};
use crate::sqlite::{Db, Value};
use crate::types::PlaceHit;

const COLUMNS: &str = "region_id, osm_id, kind, lat, lon, name, sub_area, municipality";

/// The tags whose value makes a named feature a place, in order of preference.
const FEATURE_KEYS: [&str; 16] = [
    "place", "amenity", "shop", "tourism", "leisure", "railway", "public_transport", "aeroway",
    "natural", "historic", "office", "craft", "healthcare", "man_made", "building", "highway",
];
const MUNICIPALITY_PLACES: [&str; 4] = ["city", "town", "village", "municipality"];
const SUB_AREA_PLACES: [&str; 6] = ["suburb", "quarter", "neighbourhood", "hamlet", "locality", "isolated_dwelling"];
const SUB_AREA_MAX_M: f64 = 5_000.0;

#[derive(Clone, Debug)]
pub struct Row {
    pub region: String,
    pub hit: PlaceHit,
}

/// The index's rows; a missing file or one that holds no place index is an error.
pub fn load(path: &str) -> Result<Vec<Row>, String> {
    if !Path::new(path).is_file() {
        return Err(format!("no place index at {}", path));
    }
    let db = Db::open(path, false)?;
    let mut stmt = db
        .prepare(&format!("SELECT {} FROM name_entries ORDER BY rowid", COLUMNS))
        .map_err(|e| format!("{} is not a place index: {}", path, e))?;
    let mut rows = Vec::new();
    while stmt.step()? {
        let region = stmt.text(0);
        let hit = PlaceHit {
            osm_id: stmt.int(1),
            kind: stmt.text(2),
            lat: stmt.real(3),
            lon: stmt.real(4),
            name: stmt.text(5),
            sub_area: stmt.text(6),
            municipality: stmt.text(7),
            region_id: region.clone(),
        };
        rows.push(Row { region, hit });
    }
    Ok(rows)
}

/// Writes `rows` as the index's whole content, in one transaction.
pub fn save(path: &str, rows: &[Row]) -> Result<(), String> {
    if let Some(dir) = Path::new(path).parent() {
        std::fs::create_dir_all(dir).map_err(|e| e.to_string())?;
    }
    let db = Db::open(path, true)?;
    db.exec(&format!("BEGIN; CREATE TABLE IF NOT EXISTS name_entries ({}); DELETE FROM name_entries;", COLUMNS))?;
    let mut insert = db.prepare(&format!("INSERT INTO name_entries ({}) VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8)", COLUMNS))?;
    for row in rows {
        let h = &row.hit;
        insert.bind(&[
            Value::Text(&row.region), Value::Int(h.osm_id), Value::Text(&h.kind), Value::Real(h.lat), Value::Real(h.lon),
            Value::Text(&h.name), Value::Text(&h.sub_area), Value::Text(&h.municipality),
        ])?;
        insert.step()?;
    }
    drop(insert);
    db.exec("COMMIT").map_err(|e| format!("{}: {}", path, e))
}

/// The region a map file stands for: "norway-latest.osm.pbf" → "norway".
pub fn region_of(map_path: &str) -> String {
    let name = Path::new(map_path).file_name().map(|n| n.to_string_lossy().into_owned()).unwrap_or_default();
    let stem = name.split('.').next().unwrap_or("").to_string();
    stem.trim_end_matches("-latest").to_string()
}

fn feature_kind(tags: &Tags) -> Option<String> {
    FEATURE_KEYS.iter().find_map(|k| tag(tags, k).filter(|v| *v != "no").map(|v| format!("{}:{}", k, v)))
}

/// Every named feature of the map as a row of `region`.
pub fn rows_from_map(map: &MapData, region: &str) -> Vec<Row> {
    let mut features: Vec<(i64, String, String, f64, f64, Option<String>)> = Vec::new();
    for node in &map.nodes {
        if let (Some(name), Some(kind)) = (tag(&node.tags, "name"), feature_kind(&node.tags)) {
            features.push((node.id, name.to_string(), kind, node.lat, node.lon, tag(&node.tags, "addr:city").map(str::to_string)));
        }
    }
    for way in &map.ways {
        let (name, kind) = match (tag(&way.tags, "name"), feature_kind(&way.tags)) {
            (Some(n), Some(k)) => (n, k),
            _ => continue,
        };
        let points = map.way_points(way);
        if points.is_empty() {
            continue;
        }
        // A road's middle node; an area's centroid.
        let (lat, lon) = if kind.starts_with("highway:") {
            points[points.len() / 2]
        } else {
            let n = points.len() as f64;
            (points.iter().map(|p| p.0).sum::<f64>() / n, points.iter().map(|p| p.1).sum::<f64>() / n)
        };
        features.push((way.id, name.to_string(), kind, lat, lon, tag(&way.tags, "addr:city").map(str::to_string)));
    }
    let places_of = |kinds: &[&str]| -> Vec<(String, f64, f64)> {
        features
            .iter()
            .filter(|f| kinds.iter().any(|k| f.2 == format!("place:{}", k)))
            .map(|f| (f.1.clone(), f.3, f.4))
            .collect()
    };
    let municipalities = places_of(&MUNICIPALITY_PLACES);
    let sub_areas = places_of(&SUB_AREA_PLACES);
    let nearest = |list: &[(String, f64, f64)], lat: f64, lon: f64, max_m: f64| -> String {
        list.iter()
            .map(|(name, la, lo)| (haversine_m(lat, lon, *la, *lo), name))
            .filter(|(d, _)| *d <= max_m)
            .min_by(|a, b| a.0.partial_cmp(&b.0).unwrap_or(Ordering::Equal))
            .map(|(_, n)| n.clone())
            .unwrap_or_default()
    };
    features
        .into_iter()
        .map(|(id, name, kind, lat, lon, city)| {
            let municipality = city.unwrap_or_else(|| nearest(&municipalities, lat, lon, f64::INFINITY));
            let sub_area = nearest(&sub_areas, lat, lon, SUB_AREA_MAX_M);
            Row {
                region: region.to_string(),
                hit: PlaceHit { osm_id: id, name, kind, lat, lon, sub_area, municipality, region_id: region.to_string() },
            }
        })
        .collect()
}

/// Reads the map and writes its places into the index for `region`, replacing that region's
/// earlier rows; returns the number of places written.
pub fn build(map_path: &str, index_path: &str, region: &str) -> Result<usize, String> {
    let map = osm::read_map(map_path)?;
    let fresh = rows_from_map(&map, region);
    let count = fresh.len();
    let mut rows = if Path::new(index_path).exists() { load(index_path)? } else { Vec::new() };
    rows.retain(|r| r.region != region);
    rows.extend(fresh);
    save(index_path, &rows)?;
    Ok(count)
}

/// Lower case with the accents taken off, so "Tromsø" and "tromso" compare equal.
pub fn fold(text: &str) -> String {
    let mut out = String::with_capacity(text.len());
    for c in text.chars().flat_map(char::to_lowercase) {
        let folded = match c {
            'à' | 'á' | 'â' | 'ã' | 'ä' | 'å' | 'ā' | 'ą' => "a",
            'æ' => "ae",
            'ç' | 'č' | 'ć' => "c",
            'ð' | 'đ' | 'ď' => "d",
            'è' | 'é' | 'ê' | 'ë' | 'ē' | 'ę' | 'ě' => "e",
            'ì' | 'í' | 'î' | 'ï' | 'ī' => "i",
            'ł' | 'ľ' => "l",
            'ñ' | 'ń' | 'ň' => "n",
            'ò' | 'ó' | 'ô' | 'õ' | 'ö' | 'ø' | 'ō' | 'ő' => "o",
            'œ' => "oe",
            'ř' => "r",
            'ś' | 'š' | 'ş' => "s",
            'ß' => "ss",
            'ť' | 'ţ' => "t",
            'þ' => "th",
            'ù' | 'ú' | 'û' | 'ü' | 'ū' | 'ů' | 'ű' => "u",
            'ý' | 'ÿ' => "y",
            'ź' | 'ż' | 'ž' => "z",
            _ => {
                out.push(c);
                continue;
            }
        };
        out.push_str(folded);
    }
    out
}

/// How well a name matches the query: 0 the whole name, 1 every query word starts a word of
/// the name, 2 every query word is inside the name; None when a word is missing.
fn match_tier(name: &str, query: &str) -> Option<u8> {
    let name = fold(name);
    let query = fold(query.trim());
    if query.is_empty() {
        return None;
    }
    if name == query {
        return Some(0);
    }
    let words: Vec<&str> = name.split(|c: char| !c.is_alphanumeric()).filter(|w| !w.is_empty()).collect();
    let mut tier = 1;
    for q in query.split(|c: char| !c.is_alphanumeric()).filter(|w| !w.is_empty()) {
        if words.iter().any(|w| w.starts_with(q)) {
            continue;
        }
        if name.contains(q) {
            tier = 2;
        } else {
            return None;
        }
    }
    Some(tier)
}

/// Places whose name matches the query, better matches first, ties by distance to the bias
/// point (else by shorter name), at most `limit`; a non-empty `region` keeps that region only.
pub fn search(rows: Vec<Row>, query: &str, limit: usize, bias: Option<(f64, f64)>, region: &str) -> Vec<PlaceHit> {
    let region = region.trim().trim_matches('/');
    let mut found: Vec<(u8, f64, PlaceHit)> = rows
        .into_iter()
        .filter(|r| region.is_empty() || r.region == region)
        .filter_map(|r| {
            let tier = match_tier(&r.hit.name, query)?;
            let rank = match bias {
                Some((lat, lon)) => haversine_m(lat, lon, r.hit.lat, r.hit.lon),
                None => r.hit.name.chars().count() as f64,
            };
            Some((tier, rank, r.hit))
        })
        .collect();
    found.sort_by(|a, b| a.0.cmp(&b.0).then(a.1.partial_cmp(&b.1).unwrap_or(Ordering::Equal)).then_with(|| a.2.name.cmp(&b.2.name)));
    found.into_iter().take(limit).map(|(_, _, hit)| hit).collect()
}

/// Places within the radius, nearest first, at most `limit`.
pub fn nearby(rows: Vec<Row>, lat: f64, lon: f64, radius_m: f64, limit: usize) -> Vec<PlaceHit> {
    let mut found: Vec<(f64, PlaceHit)> = rows
        .into_iter()
        .map(|r| (haversine_m(lat, lon, r.hit.lat, r.hit.lon), r.hit))
        .filter(|(d, _)| *d <= radius_m)
        .collect();
    found.sort_by(|a, b| a.0.partial_cmp(&b.0).unwrap_or(Ordering::Equal));
    found.into_iter().take(limit).map(|(_, hit)| hit).collect()
}

/// The one row the app reads as the index's failure.
pub fn error_hit(message: &str) -> PlaceHit {
    PlaceHit { name: message.to_string(), kind: "index:error".to_string(), ..PlaceHit::default() }
}
