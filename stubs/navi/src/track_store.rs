//! Stand-in for the native library navi: FfiTrackStore, the store of heard radio stations
//! (APRS-style tracks) with their last position, kept for `timeout_s` and shown within
//! `range_km`.
//!
//! A handle is an `Arc` pointer (even, non-zero): clone adds a reference, each method call and
//! free consume one.

use std::sync::{Arc, Mutex};

use crate::abi::{FfiArg, FfiRet, export, lock};
use crate::geo::haversine_km;
use crate::types::FfiTrackStation;

pub struct FfiTrackStore {
    timeout_s: u64,
    range_km: f64,
    stations: Mutex<Vec<FfiTrackStation>>,
}

impl FfiArg for Arc<FfiTrackStore> {
    type Raw = u64;
    fn lift(raw: u64) -> Arc<FfiTrackStore> {
        if raw == 0 {
            panic!("null FfiTrackStore handle");
        }
        unsafe { Arc::from_raw(raw as *const FfiTrackStore) }
    }
}

impl FfiRet for Arc<FfiTrackStore> {
    type Raw = u64;
    fn lower(self) -> u64 {
        Arc::into_raw(self) as u64
    }
}

impl FfiTrackStore {
    /// Stations in range of the centre, nearest first.
    fn visible(&self, center_lat: f64, center_lon: f64) -> Vec<FfiTrackStation> {
        let mut near: Vec<(f64, FfiTrackStation)> = self
            .stations
            .lock()
            .unwrap()
            .iter()
            .map(|s| (haversine_km(center_lat, center_lon, s.lat, s.lon), s.clone()))
            .filter(|(d, _)| *d <= self.range_km)
            .collect();
        near.sort_by(|a, b| a.0.partial_cmp(&b.0).unwrap_or(std::cmp::Ordering::Equal));
        near.into_iter().map(|(_, s)| s).collect()
    }

    /// Drops the stations not heard for longer than the timeout; returns their ids.
    fn expire(&self, now_unix: u64) -> Vec<String> {
        let mut stations = lock(&self.stations);
        let (gone, kept): (Vec<_>, Vec<_>) = stations
            .drain(..)
            .partition(|s| now_unix.saturating_sub(s.last_heard_unix) > self.timeout_s);
        *stations = kept;
        gone.into_iter().map(|s| s.id).collect()
    }

    /// Adds or replaces a station by id; says which it did.
    fn upsert(&self, station: FfiTrackStation) -> String {
        let mut stations = lock(&self.stations);
        match stations.iter_mut().find(|s| s.id == station.id) {
            Some(existing) => {
                *existing = station;
                "updated".to_string()
            }
            None => {
                stations.push(station);
                "inserted".to_string()
            }
        }
    }
}

export! {
    /// Adds a reference; the handle stays the same.
    fn uniffi_navi_fn_clone_ffitrackstore(handle: u64) -> u64 {
        if handle == 0 {
            panic!("null FfiTrackStore handle");
        }
        unsafe { Arc::increment_strong_count(handle as *const FfiTrackStore) };
        handle
    }

    fn uniffi_navi_fn_constructor_ffitrackstore_new(timeout_s: u64, range_km: f64) -> Arc<FfiTrackStore> {
        Arc::new(FfiTrackStore { timeout_s, range_km, stations: Mutex::new(Vec::new()) })
    }

    fn uniffi_navi_fn_free_ffitrackstore(handle: Arc<FfiTrackStore>) -> () {
        drop(handle)
    }

    fn uniffi_navi_fn_method_ffitrackstore_all(ptr: Arc<FfiTrackStore>) -> Vec<FfiTrackStation> {
        lock(&ptr.stations).clone()
    }

    fn uniffi_navi_fn_method_ffitrackstore_expire(ptr: Arc<FfiTrackStore>, now_unix: u64) -> Vec<String> {
        ptr.expire(now_unix)
    }

    fn uniffi_navi_fn_method_ffitrackstore_len(ptr: Arc<FfiTrackStore>) -> u32 {
        lock(&ptr.stations).len() as u32
    }

    fn uniffi_navi_fn_method_ffitrackstore_range_km(ptr: Arc<FfiTrackStore>) -> f64 {
        ptr.range_km
    }

    fn uniffi_navi_fn_method_ffitrackstore_timeout_s(ptr: Arc<FfiTrackStore>) -> u64 {
        ptr.timeout_s
    }

    fn uniffi_navi_fn_method_ffitrackstore_upsert(
        ptr: Arc<FfiTrackStore>, id: String, lat: f64, lon: f64, symbol_table: String,
        symbol_code: String, symbol_key: String, last_heard_unix: u64, comment: String,
    ) -> String {
        ptr.upsert(FfiTrackStation { id, lat, lon, symbol_table, symbol_code, symbol_key, last_heard_unix, comment })
    }

    fn uniffi_navi_fn_method_ffitrackstore_visible(ptr: Arc<FfiTrackStore>, center_lat: f64, center_lon: f64) -> Vec<FfiTrackStation> {
        ptr.visible(center_lat, center_lon)
    }
}
