//! Stand-in for the native library navi: reads the map data files the app hands over.
//!
//! The stand-in's map files (a region file such as `<region>-latest.osm.pbf`, an MWM leaf
//! `<leaf>.mwm`, a pack's files) hold OSM XML text: `<node id lat lon>` and `<way>` with
//! `<nd ref>` and `<tag k v>`. That is the only format it reads; a binary file is reported as an
//! unreadable map.

use std::collections::HashMap;

use crate::xml::{self, Event};

pub type Tags = Vec<(String, String)>;

pub struct Node {
    pub id: i64,
    pub lat: f64,
    pub lon: f64,
    pub tags: Tags,
}

pub struct Way {
    pub id: i64,
    pub nodes: Vec<i64>,
    pub tags: Tags,
}

pub struct MapData {
    pub nodes: Vec<Node>,
    pub ways: Vec<Way>,
    /// Node id → index in `nodes`.
    pub node_index: HashMap<i64, usize>,
}

pub fn tag<'a>(tags: &'a Tags, key: &str) -> Option<&'a str> {
    tags.iter().find(|(k, _)| k == key).map(|(_, v)| v.as_str())
}

impl MapData {
    pub fn node(&self, id: i64) -> Option<&Node> {
        self.node_index.get(&id).map(|&i| &self.nodes[i])
    }

    /// The positions of a way's nodes that are present in the data.
    pub fn way_points(&self, way: &Way) -> Vec<(f64, f64)> {
        way.nodes.iter().filter_map(|id| self.node(*id)).map(|n| (n.lat, n.lon)).collect()
    }
}

/// Reads an OSM XML map file; the error says why it is not a readable map.
pub fn read_map(path: &str) -> Result<MapData, String> {
    let bytes = std::fs::read(path).map_err(|e| format!("unreadable map {}: {}", path, e))?;
    let text = String::from_utf8(bytes).map_err(|_| format!("unreadable map {}: not OSM XML (binary data)", path))?;
    if !text.contains("<osm") {
        return Err(format!("unreadable map {}: not OSM XML", path));
    }
    Ok(parse(&text))
}

fn parse(text: &str) -> MapData {
    let mut nodes: Vec<Node> = Vec::new();
    let mut ways: Vec<Way> = Vec::new();
    // Which element the <tag>/<nd> children belong to.
    enum Open {
        Node,
        Way,
        Other,
    }
    let mut open = Open::Other;
    for event in xml::Reader::new(text) {
        match event {
            Event::Start { name: "node", attrs } => {
                let id = xml::attr(&attrs, "id").and_then(|v| v.parse().ok());
                let lat = xml::attr(&attrs, "lat").and_then(|v| v.parse().ok());
                let lon = xml::attr(&attrs, "lon").and_then(|v| v.parse().ok());
                match (id, lat, lon) {
                    (Some(id), Some(lat), Some(lon)) => {
                        nodes.push(Node { id, lat, lon, tags: Vec::new() });
                        open = Open::Node;
                    }
                    _ => open = Open::Other,
                }
            }
            Event::Start { name: "way", attrs } => match xml::attr(&attrs, "id").and_then(|v| v.parse().ok()) {
                Some(id) => {
                    ways.push(Way { id, nodes: Vec::new(), tags: Vec::new() });
                    open = Open::Way;
                }
                None => open = Open::Other,
            },
            Event::Start { name: "relation", .. } => open = Open::Other,
            Event::Start { name: "tag", attrs } => {
                let (k, v) = match (xml::attr(&attrs, "k"), xml::attr(&attrs, "v")) {
                    (Some(k), Some(v)) => (k.to_string(), v.to_string()),
                    _ => continue,
                };
                match open {
                    Open::Node => nodes.last_mut().into_iter().for_each(|n| n.tags.push((k.clone(), v.clone()))),
                    Open::Way => ways.last_mut().into_iter().for_each(|w| w.tags.push((k.clone(), v.clone()))),
                    Open::Other => {}
                }
            }
            Event::Start { name: "nd", attrs } => {
                if let (Open::Way, Some(r)) = (&open, xml::attr(&attrs, "ref").and_then(|v| v.parse().ok())) {
                    ways.last_mut().into_iter().for_each(|w| w.nodes.push(r));
                }
            }
            Event::End { name: "node" } | Event::End { name: "way" } | Event::End { name: "relation" } => open = Open::Other,
            _ => {}
        }
    }
    let node_index = nodes.iter().enumerate().map(|(i, n)| (n.id, i)).collect();
    MapData { nodes, ways, node_index }
}

/// One map of several (a session's leaves): ids are kept, so shared nodes join the ways.
pub fn merge(maps: &[std::sync::Arc<MapData>]) -> MapData {
    let mut nodes = Vec::new();
    let mut ways = Vec::new();
    for map in maps {
        nodes.extend(map.nodes.iter().map(|n| Node { id: n.id, lat: n.lat, lon: n.lon, tags: n.tags.clone() }));
        ways.extend(map.ways.iter().map(|w| Way { id: w.id, nodes: w.nodes.clone(), tags: w.tags.clone() }));
    }
    let node_index = nodes.iter().enumerate().map(|(i, n)| (n.id, i)).collect();
    MapData { nodes, ways, node_index }
}

impl MapData {
    /// (min lat, min lon, max lat, max lon) of the nodes.
    pub fn bounds(&self) -> Option<(f64, f64, f64, f64)> {
        let first = self.nodes.first()?;
        Some(self.nodes.iter().fold((first.lat, first.lon, first.lat, first.lon), |b, n| {
            (b.0.min(n.lat), b.1.min(n.lon), b.2.max(n.lat), b.3.max(n.lon))
        }))
    }

    /// Whether any way carries a vehicle limit tag.
    pub fn has_vehicle_limits(&self) -> bool {
        self.ways.iter().any(|w| ["maxheight", "maxweight", "maxwidth", "maxlength", "maxaxleload"].iter().any(|k| tag(&w.tags, k).is_some()))
    }
}
