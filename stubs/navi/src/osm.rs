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
