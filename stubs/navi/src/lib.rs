//! Stand-in for the native library navi.
//!
//! The real library is a Rust core that embeds a map and routing engine, a place index and a
//! WASM host for the plugins; it is not in the repository. This crate is its plain stand-in: it
//! exports every symbol the uniffi Kotlin bindings (`uniffi.navi`) bind, with the same C ABI,
//! and answers each call from its arguments, from state that earlier calls set, or from files
//! under the directories the app passes in. See README, "Stand-ins".

mod abi;
mod callbacks;
mod checksums;
mod config;
mod downloads;
mod engine;
mod geo;
mod helpers;
mod http;
mod json;
mod map_items;
mod osm;
mod place_index;
mod plugins;
mod polyline;
mod sqlite;
mod router;
mod settings;
mod track_store;
mod types;
mod wire;
mod xml;
