//! Stand-in for the native library navi: map downloads and storage (MWM leaves and their
//! migration, PMTiles jobs, region packs, Geofabrik extracts, OSM updates).
//!
//! What lies on disk under the data directory is read for real (installed leaves, sizes,
//! deletions), and the state the app sets (migration status and decisions, queued jobs,
//! reminders) is kept in plain JSON files there. Fetching from the pack server is left to the
//! issue that brings the local server (every URL comes from `NAVI_SERVER_BASE`): until then each
//! download reports the server as unreachable, in the form its Kotlin caller handles.

use std::path::{Path, PathBuf};
use std::sync::atomic::{AtomicBool, Ordering};
use std::sync::Mutex;

use crate::abi::{export, lock};
use crate::config::server_url;
use crate::json::{obj, Json};
use crate::settings::{self, now_unix};
use crate::types::*;

const MIGRATION_FILE: &str = "mwm-migration.json";
const KEPT_FILE: &str = "mwm-migration-kept.json";
const JOBS_FILE: &str = "pmtiles-jobs.json";
const SIDECAR_SUFFIX: &str = ".navi-sidecar.v1.zst";
const REMIND_AFTER_S: i64 = 7 * 86_400;

static FILES: Mutex<()> = Mutex::new(());
static MIGRATION_PAUSED: AtomicBool = AtomicBool::new(false);
static INSTALL_CANCELLED: AtomicBool = AtomicBool::new(false);
static DOWNLOAD_PROGRESS: Mutex<Option<FfiDownloadProgress>> = Mutex::new(None);
/// Jobs paused or cancelled by id (those calls name no data directory).
static PAUSED_JOBS: Mutex<Vec<String>> = Mutex::new(Vec::new());
static CANCELLED_JOBS: Mutex<Vec<String>> = Mutex::new(Vec::new());

fn unreachable_text(url: &str) -> String {
    format!("server not reachable: {}", url)
}

/// Every file under a directory, recursively.
fn files_under(dir: &Path) -> Vec<PathBuf> {
    let mut out = Vec::new();
    let mut pending = vec![dir.to_path_buf()];
    while let Some(path) = pending.pop() {
        if let Ok(entries) = std::fs::read_dir(&path) {
            for entry in entries.flatten() {
                let p = entry.path();
                if p.is_dir() {
                    pending.push(p);
                } else {
                    out.push(p);
                }
            }
        }
    }
    out.sort();
    out
}

fn file_size(path: &Path) -> u64 {
    std::fs::metadata(path).map(|m| m.len()).unwrap_or(0)
}

/// The installed MWM leaves under the data directory: (leaf id, map file, sidecar file).
fn installed_leaves(data_dir: &str) -> Vec<(String, PathBuf, Option<PathBuf>)> {
    let files = files_under(Path::new(data_dir));
    files
        .iter()
        .filter(|p| p.extension().map_or(false, |e| e == "mwm"))
        .map(|p| {
            let id = p.file_stem().map(|s| s.to_string_lossy().into_owned()).unwrap_or_default();
            let sidecar = files.iter().find(|f| f.file_name().map_or(false, |n| n.to_string_lossy() == format!("{}{}", id, SIDECAR_SUFFIX))).cloned();
            (id, p.clone(), sidecar)
        })
        .collect()
}

fn read_json(data_dir: &str, file: &str) -> Option<Json> {
    std::fs::read_to_string(Path::new(data_dir).join(file)).ok().and_then(|t| Json::parse(&t).ok())
}

fn write_json(data_dir: &str, file: &str, value: &Json) -> bool {
    std::fs::create_dir_all(data_dir).is_ok() && std::fs::write(Path::new(data_dir).join(file), value.to_text()).is_ok()
}

/// Sets a key of a JSON object, replacing an earlier value.
fn set_key(value: &mut Json, key: &str, new: Json) {
    if let Json::Object(entries) = value {
        match entries.iter_mut().find(|(k, _)| k == key) {
            Some(entry) => entry.1 = new,
            None => entries.push((key.to_string(), new)),
        }
    }
}

/// Changes the stored migration state; false when there is none.
fn change_migration(data_dir: &str, change: impl FnOnce(&mut Json)) -> bool {
    let _guard = lock(&FILES);
    match read_json(data_dir, MIGRATION_FILE) {
        Some(mut state) => {
            change(&mut state);
            write_json(data_dir, MIGRATION_FILE, &state)
        }
        None => false,
    }
}

fn migration_leaves(state: &Json) -> Vec<String> {
    state.get("leaves").map(|l| l.as_array().iter().filter_map(|x| x.as_str().map(str::to_string)).collect()).unwrap_or_default()
}

fn kept_regions(data_dir: &str) -> Vec<Json> {
    read_json(data_dir, KEPT_FILE).map(|k| k.as_array().to_vec()).unwrap_or_default()
}

fn remind_until(data_dir: &str) -> i64 {
    settings::read(data_dir).get("mwm_migration.remind_until").unwrap_or(0)
}

fn load_jobs(data_dir: &str) -> Vec<FfiPmtilesJob> {
    let text = std::fs::read(Path::new(data_dir).join(JOBS_FILE)).unwrap_or_default();
    if text.is_empty() {
        return Vec::new();
    }
    crate::wire::decode(&text)
}

/// Jobs are stored in the wire form of `Vec<FfiPmtilesJob>`.
fn save_jobs(data_dir: &str, jobs: &Vec<FfiPmtilesJob>) -> bool {
    std::fs::create_dir_all(data_dir).is_ok() && std::fs::write(Path::new(data_dir).join(JOBS_FILE), crate::wire::encode(jobs)).is_ok()
}

fn change_job(data_dir: &str, job_id: &str, change: impl FnOnce(&mut FfiPmtilesJob)) -> Option<FfiPmtilesJob> {
    let _guard = lock(&FILES);
    let mut jobs = load_jobs(data_dir);
    let job = jobs.iter_mut().find(|j| j.id == job_id)?;
    change(job);
    let changed = job.clone();
    save_jobs(data_dir, &jobs);
    Some(changed)
}

/// "europe/norway" → "europe-norway".
fn region_key(geofabrik_path: &str) -> String {
    geofabrik_path.trim().trim_matches('/').replace('/', "-")
}

fn queue_job(data_dir: &str, key: String, url: String) -> FfiPmtilesJob {
    let _guard = lock(&FILES);
    let mut jobs = load_jobs(data_dir);
    if let Some(existing) = jobs.iter().find(|j| j.region_key == key && !j.status.starts_with("failed")) {
        return existing.clone();
    }
    let local_path = Path::new(data_dir).join("pmtiles").join(format!("{}.pmtiles", key));
    let job = FfiPmtilesJob {
        id: format!("{}-{}", key, now_unix()),
        region_key: key,
        url,
        local_path: local_path.to_string_lossy().into_owned(),
        status: "queued".to_string(),
        ..FfiPmtilesJob::default()
    };
    jobs.push(job.clone());
    save_jobs(data_dir, &jobs);
    job
}

fn failed_job(reason: String) -> FfiPmtilesJob {
    FfiPmtilesJob { status: format!("failed: {}", reason), ..FfiPmtilesJob::default() }
}

export! {
    // ---- packs and catalog ----

    fn uniffi_navi_fn_func_discover_pack_catalog(pack_server_base_url: Option<String>) -> FfiPackCatalogSnapshot {
        let url = pack_server_base_url.unwrap_or_else(crate::config::server_base);
        FfiPackCatalogSnapshot {
            data_source: "server".to_string(),
            ready_region_ids: Vec::new(),
            catalog_generation: None,
            served_from: None,
            unreachable_reason: Some(unreachable_text(&url)),
        }
    }

    fn uniffi_navi_fn_func_pack_path_covered_by_ready_ids(path: String, ready_region_ids: Vec<String>) -> bool {
        let path = path.trim().trim_matches('/').to_string();
        ready_region_ids.iter().map(|id| id.trim().trim_matches('/')).any(|id| !id.is_empty() && (path == id || path.starts_with(&format!("{}/", id))))
    }

    fn uniffi_navi_fn_func_download_progress_snapshot() -> FfiDownloadProgress {
        lock(&DOWNLOAD_PROGRESS).clone().unwrap_or_default()
    }

    fn uniffi_navi_fn_func_download_progress_clear() -> () {
        *lock(&DOWNLOAD_PROGRESS) = None
    }

    // ---- Geofabrik extracts and OSM updates ----

    fn uniffi_navi_fn_func_geofabrik_path_for_pbf_name(pbf_name: String) -> String {
        let name = pbf_name.rsplit('/').next().unwrap_or(&pbf_name);
        name.trim_end_matches(".osm.pbf").trim_end_matches("-latest").to_string()
    }

    fn uniffi_navi_fn_func_suggest_geofabrik_path(lat: f64, lon: f64) -> Option<String> {
        let _ = (lat, lon);
        None
    }

    fn uniffi_navi_fn_func_regions_cover_point(geofabrik_paths_csv: String, lat: f64, lon: f64) -> bool {
        let _ = (geofabrik_paths_csv, lat, lon);
        false
    }

    fn uniffi_navi_fn_func_bind_geofabrik_region(data_dir: String, geofabrik_region: String, pbf_filename: String, local_sequence: String) -> String {
        let saved = settings::update(&data_dir, |s| {
            s.set("osm_update.region", &geofabrik_region);
            s.set("osm_update.pbf_filename", &pbf_filename);
            s.set("osm_update.sequence", &local_sequence);
        });
        if saved { format!("PASS: {} bound to {}", pbf_filename, geofabrik_region) } else { format!("FAIL: cannot write settings under {}", data_dir) }
    }

    fn uniffi_navi_fn_func_check_osm_updates(data_dir: String) -> String {
        let region: Option<String> = settings::read(&data_dir).get("osm_update.region");
        settings::update(&data_dir, |s| s.set("osm_update.last_check_unix", &now_unix()));
        match region {
            None => "Unsupported: this map has no update source".to_string(),
            Some(region) => format!("FAIL: {}", unreachable_text(&server_url(&format!("geofabrik/{}-updates/", region)))),
        }
    }

    fn uniffi_navi_fn_func_apply_osm_update(data_dir: String) -> String {
        let _ = data_dir;
        "FAIL: no downloaded update to apply".to_string()
    }

    fn uniffi_navi_fn_func_decide_region_acquisition(region_id: String, pack_server_base_url: String, data_dir: String) -> FfiRegionAcquisitionDecision {
        let _ = data_dir;
        FfiRegionAcquisitionDecision {
            source: FfiRegionSourceKind::Local,
            region_id,
            reason: unreachable_text(&pack_server_base_url),
            decision_reason: "pack server unreachable, convert locally".to_string(),
            execute_local_convert: true,
            region_generation: None,
            catalog_generation: None,
            data_source: "local".to_string(),
        }
    }

    fn uniffi_navi_fn_func_provision_region_data(data_dir: String, pbf_url: String, pbf_filename: String, elevation_tar_url: String) -> String {
        let _ = (data_dir, pbf_filename, elevation_tar_url);
        format!("FAIL: {}", unreachable_text(&pbf_url))
    }

    fn uniffi_navi_fn_func_long_trip_ordered_regions_json(waypoints_lat_lon_json: String, installed_region_ids_json: String, country_iso: String) -> String {
        let _ = (waypoints_lat_lon_json, country_iso);
        let installed = Json::parse(&installed_region_ids_json).unwrap_or(Json::Array(Vec::new()));
        obj(vec![("ok", false.into()), ("error", "no region borders to order by".into()), ("regions", Json::Array(installed.as_array().to_vec()))]).to_text()
    }

    // ---- MWM leaves ----

    fn uniffi_navi_fn_func_mwm_installed(data_dir: String) -> FfiMwmInstalled {
        let leaves = installed_leaves(&data_dir);
        FfiMwmInstalled {
            version: None,
            sidecar_count: leaves.iter().filter(|l| l.2.is_some()).count() as u32,
            leaf_ids: leaves.into_iter().map(|l| l.0).collect(),
        }
    }

    fn uniffi_navi_fn_func_mwm_list_regions(navi_origin: String, data_dir: String) -> FfiMwmRegionList {
        let _ = data_dir;
        FfiMwmRegionList { ok: false, error: Some(unreachable_text(&navi_origin)), version: String::new(), regions: Vec::new() }
    }

    fn uniffi_navi_fn_func_mwm_install_leaves(data_dir: String, navi_origin: String, leaf_ids: Vec<String>) -> FfiMwmInstallProgress {
        INSTALL_CANCELLED.store(false, Ordering::Relaxed);
        let installed: Vec<String> = installed_leaves(&data_dir).into_iter().map(|l| l.0).collect();
        let already = leaf_ids.iter().filter(|id| installed.contains(id)).count() as u32;
        let missing = leaf_ids.len() as u32 - already;
        FfiMwmInstallProgress {
            running: false,
            finished: true,
            ok: missing == 0,
            error: if missing == 0 { None } else { Some(unreachable_text(&navi_origin)) },
            version: String::new(),
            downloaded_leaves: 0,
            already_installed_leaves: already,
            sidecars_installed: 0,
            activated_new_release: false,
        }
    }

    fn uniffi_navi_fn_func_mwm_install_cancel() -> () {
        INSTALL_CANCELLED.store(true, Ordering::Relaxed)
    }

    fn uniffi_navi_fn_func_mwm_install_progress() -> FfiMwmInstallProgress {
        FfiMwmInstallProgress { finished: true, ..FfiMwmInstallProgress::default() }
    }

    fn uniffi_navi_fn_func_mwm_storage_summary(data_dir: String, navi_origin: String, refresh: bool) -> String {
        let leaves = installed_leaves(&data_dir);
        let leaf_json: Vec<Json> = leaves
            .iter()
            .map(|(id, map, sidecar)| {
                obj(vec![
                    ("id", id.clone().into()),
                    ("display_name", id.replace('_', " ").into()),
                    ("mwm_bytes", file_size(map).into()),
                    ("sidecar_bytes", sidecar.as_deref().map_or(0, file_size).into()),
                    ("has_sidecar", sidecar.is_some().into()),
                ])
            })
            .collect();
        let total: u64 = leaves.iter().map(|(_, m, s)| file_size(m) + s.as_deref().map_or(0, file_size)).sum();
        let groups = if leaf_json.is_empty() {
            Vec::new()
        } else {
            vec![obj(vec![
                ("id", "installed".into()),
                ("display_name", "Installed maps".into()),
                ("total_bytes", total.into()),
                ("leaves", Json::Array(leaf_json)),
            ])]
        };
        let mut out = vec![(
            "summary",
            obj(vec![
                ("version", Json::Null),
                ("groups", Json::Array(groups)),
                ("leaf_count", leaves.len().into()),
                ("world_bytes", 0u64.into()),
                ("staging_bytes", 0u64.into()),
                ("other_release_bytes", 0u64.into()),
                ("total_bytes", total.into()),
            ]),
        )];
        out.push(("online", false.into()));
        if refresh {
            out.push(("error", unreachable_text(&navi_origin).into()));
        }
        obj(out).to_text()
    }

    fn uniffi_navi_fn_func_mwm_storage_delete_leaf(data_dir: String, leaf_id: String) -> String {
        let leaf = installed_leaves(&data_dir).into_iter().find(|l| l.0 == leaf_id);
        let (map, sidecar) = match leaf {
            Some((_, map, sidecar)) => (map, sidecar),
            None => return obj(vec![("ok", false.into()), ("error", format!("leaf {} is not installed", leaf_id).into())]).to_text(),
        };
        let freed = file_size(&map) + sidecar.as_deref().map_or(0, file_size);
        let result = std::fs::remove_file(&map).and_then(|_| sidecar.map_or(Ok(()), std::fs::remove_file));
        match result {
            Ok(()) => obj(vec![("ok", true.into()), ("bytes_freed", freed.into())]).to_text(),
            Err(e) => obj(vec![("ok", false.into()), ("error", e.to_string().into())]).to_text(),
        }
    }

    fn uniffi_navi_fn_func_mwm_storage_delete_old_releases(data_dir: String) -> String {
        let _ = data_dir;
        obj(vec![("ok", true.into()), ("deleted", 0u32.into()), ("bytes_freed", 0u64.into())]).to_text()
    }

    fn uniffi_navi_fn_func_mwm_storage_delete_block_reason(data_dir: String, leaf_id: String) -> Option<String> {
        let state = read_json(&data_dir, MIGRATION_FILE);
        let running = state.as_ref().and_then(|s| s.text("status").map(|t| t == "running")).unwrap_or(false);
        if running && state.map_or(false, |s| migration_leaves(&s).contains(&leaf_id)) {
            Some("the map migration is installing this leaf".to_string())
        } else {
            None
        }
    }

    // ---- MWM migration ----

    fn uniffi_navi_fn_func_mwm_migration_plan(
        data_dir: String, navi_origin: String, detected_json: String, selected_json: String, excluded_json: String,
        free_bytes: u64, force_refresh: bool,
    ) -> String {
        let _ = (data_dir, detected_json, selected_json, excluded_json, free_bytes, force_refresh);
        obj(vec![("ok", false.into()), ("error", unreachable_text(&navi_origin).into())]).to_text()
    }

    fn uniffi_navi_fn_func_mwm_migration_start(
        data_dir: String, navi_origin: String, detected_json: String, selected_json: String, excluded_json: String,
        free_bytes: u64, wifi_only: bool,
    ) -> String {
        let _ = (data_dir, detected_json, selected_json, excluded_json, free_bytes, wifi_only);
        obj(vec![("ok", false.into()), ("error", unreachable_text(&navi_origin).into())]).to_text()
    }

    fn uniffi_navi_fn_func_mwm_migration_run(data_dir: String, navi_origin: String) -> String {
        MIGRATION_PAUSED.store(false, Ordering::Relaxed);
        let message = unreachable_text(&navi_origin);
        change_migration(&data_dir, |s| {
            set_key(s, "status", "failed".into());
            set_key(s, "error", message.clone().into());
        });
        obj(vec![("kind", "failed".into()), ("message", message.into())]).to_text()
    }

    fn uniffi_navi_fn_func_mwm_migration_running() -> bool {
        false
    }

    fn uniffi_navi_fn_func_mwm_migration_pause() -> () {
        MIGRATION_PAUSED.store(true, Ordering::Relaxed)
    }

    fn uniffi_navi_fn_func_mwm_migration_state(data_dir: String) -> String {
        let _guard = lock(&FILES);
        read_json(&data_dir, MIGRATION_FILE).map_or_else(|| "null".to_string(), |s| s.to_text())
    }

    fn uniffi_navi_fn_func_mwm_migration_set_status(data_dir: String, status: String, error: String) -> bool {
        change_migration(&data_dir, |s| {
            set_key(s, "status", status.into());
            set_key(s, "error", error.into());
        })
    }

    fn uniffi_navi_fn_func_mwm_migration_set_wifi_only(data_dir: String, wifi_only: bool) -> bool {
        change_migration(&data_dir, |s| set_key(s, "wifi_only", wifi_only.into()))
    }

    fn uniffi_navi_fn_func_mwm_migration_discard(data_dir: String) -> bool {
        let _guard = lock(&FILES);
        std::fs::remove_file(Path::new(&data_dir).join(MIGRATION_FILE)).is_ok()
    }

    /// Progress: how many of the migration's leaves are installed.
    fn uniffi_navi_fn_func_mwm_migration_progress(data_dir: String) -> String {
        let state = read_json(&data_dir, MIGRATION_FILE);
        let leaves = state.as_ref().map(migration_leaves).unwrap_or_default();
        let installed: Vec<String> = installed_leaves(&data_dir).into_iter().map(|l| l.0).collect();
        let done = leaves.iter().filter(|l| installed.contains(l)).count();
        obj(vec![("done", done.into()), ("total", leaves.len().into()), ("running", false.into())]).to_text()
    }

    /// Verified when every leaf of the migration is installed.
    fn uniffi_navi_fn_func_mwm_migration_verify(data_dir: String) -> String {
        let state = match read_json(&data_dir, MIGRATION_FILE) {
            Some(state) => state,
            None => return obj(vec![("ok", false.into()), ("error", "no migration to verify".into())]).to_text(),
        };
        let installed: Vec<String> = installed_leaves(&data_dir).into_iter().map(|l| l.0).collect();
        let missing: Vec<String> = migration_leaves(&state).into_iter().filter(|l| !installed.contains(l)).collect();
        if missing.is_empty() {
            obj(vec![("ok", true.into())]).to_text()
        } else {
            obj(vec![("ok", false.into()), ("error", format!("missing leaves: {}", missing.join(", ")).into())]).to_text()
        }
    }

    /// Records the decision; kept old regions are remembered for the storage screen.
    fn uniffi_navi_fn_func_mwm_migration_old_maps_decision(data_dir: String, decision: String, bytes_freed: u64) -> bool {
        let mut old_regions = Vec::new();
        let changed = change_migration(&data_dir, |s| {
            old_regions = s.get("old_regions").map(|r| r.as_array().to_vec()).unwrap_or_default();
            set_key(s, "old_maps_decision", decision.clone().into());
            set_key(s, "bytes_freed", bytes_freed.into());
        });
        if changed && decision == "kept" {
            let _guard = lock(&FILES);
            let mut kept = kept_regions(&data_dir);
            for region in old_regions {
                if !kept.iter().any(|k| k.get("region_id") == region.get("region_id")) {
                    kept.push(region);
                }
            }
            return write_json(&data_dir, KEPT_FILE, &Json::Array(kept));
        }
        changed
    }

    fn uniffi_navi_fn_func_mwm_migration_kept_regions(data_dir: String) -> String {
        let _guard = lock(&FILES);
        Json::Array(kept_regions(&data_dir)).to_text()
    }

    fn uniffi_navi_fn_func_mwm_migration_forget_kept(data_dir: String, region_id: String) -> bool {
        let _guard = lock(&FILES);
        let mut kept = kept_regions(&data_dir);
        let before = kept.len();
        kept.retain(|k| k.text("region_id") != Some(region_id.as_str()));
        kept.len() != before && write_json(&data_dir, KEPT_FILE, &Json::Array(kept))
    }

    fn uniffi_navi_fn_func_mwm_migration_remind_later(data_dir: String) -> u64 {
        let until = now_unix() + REMIND_AFTER_S;
        settings::update(&data_dir, |s| s.set("mwm_migration.remind_until", &until));
        until as u64
    }

    fn uniffi_navi_fn_func_mwm_migration_later_until(data_dir: String) -> i64 {
        remind_until(&data_dir)
    }

    /// Offered when no migration is under way and no reminder is pending.
    fn uniffi_navi_fn_func_mwm_migration_should_offer(data_dir: String) -> bool {
        read_json(&data_dir, MIGRATION_FILE).is_none() && now_unix() >= remind_until(&data_dir)
    }

    // ---- PMTiles jobs ----

    fn uniffi_navi_fn_func_pmtiles_region_key(geofabrik_path: String) -> String {
        region_key(&geofabrik_path)
    }

    fn uniffi_navi_fn_func_pmtiles_region_bbox(geofabrik_path: String) -> Option<Vec<f64>> {
        let _ = geofabrik_path;
        None
    }

    fn uniffi_navi_fn_func_pmtiles_queue_region(data_dir: String, geofabrik_path: String, base_url: Option<String>) -> FfiPmtilesJob {
        let key = region_key(&geofabrik_path);
        if key.is_empty() {
            return failed_job("no region given".to_string());
        }
        let base = base_url.unwrap_or_else(|| server_url("pmtiles/"));
        let url = format!("{}/{}.pmtiles", base.trim_end_matches('/'), key);
        queue_job(&data_dir, key, url)
    }

    fn uniffi_navi_fn_func_pmtiles_queue_dem_region(data_dir: String, geofabrik_path: String) -> FfiPmtilesJob {
        let key = region_key(&geofabrik_path);
        if key.is_empty() {
            return failed_job("no region given".to_string());
        }
        let url = server_url(&format!("dem/{}.pmtiles", key));
        queue_job(&data_dir, format!("dem-{}", key), url)
    }

    fn uniffi_navi_fn_func_pmtiles_queue_world_overview(data_dir: String, base_url: Option<String>) -> FfiPmtilesJob {
        let base = base_url.unwrap_or_else(|| server_url("pmtiles/"));
        queue_job(&data_dir, "world".to_string(), format!("{}/world.pmtiles", base.trim_end_matches('/')))
    }

    fn uniffi_navi_fn_func_pmtiles_run_job(data_dir: String, job_id: String) -> FfiPmtilesJob {
        let paused = lock(&PAUSED_JOBS).contains(&job_id);
        let cancelled = lock(&CANCELLED_JOBS).contains(&job_id);
        let done = change_job(&data_dir, &job_id, |job| {
            job.paused = paused;
            if cancelled {
                job.status = "failed: cancelled".to_string();
            } else if paused {
                job.status = "paused".to_string();
            } else if Path::new(&job.local_path).is_file() {
                job.bytes_received = file_size(Path::new(&job.local_path));
                job.total_bytes = Some(job.bytes_received);
                job.status = "done".to_string();
            } else {
                job.status = format!("failed: {}", unreachable_text(&job.url));
            }
        });
        done.unwrap_or_else(|| failed_job(format!("no job {}", job_id)))
    }

    fn uniffi_navi_fn_func_pmtiles_get_job(data_dir: String, job_id: String) -> Option<FfiPmtilesJob> {
        load_jobs(&data_dir).into_iter().find(|j| j.id == job_id)
    }

    fn uniffi_navi_fn_func_pmtiles_list_jobs(data_dir: String) -> Vec<FfiPmtilesJob> {
        load_jobs(&data_dir)
    }

    fn uniffi_navi_fn_func_pmtiles_list_covering(data_dir: String, lat: f64, lon: f64) -> Vec<FfiPmtilesJob> {
        load_jobs(&data_dir)
            .into_iter()
            .filter(|j| match (j.min_lat, j.min_lon, j.max_lat, j.max_lon) {
                (Some(a), Some(b), Some(c), Some(d)) => lat >= a && lat <= c && lon >= b && lon <= d,
                _ => false,
            })
            .collect()
    }

    fn uniffi_navi_fn_func_pmtiles_delete_job(data_dir: String, job_id: String) -> bool {
        let _guard = lock(&FILES);
        let mut jobs = load_jobs(&data_dir);
        let before = jobs.len();
        jobs.retain(|j| j.id != job_id);
        jobs.len() != before && save_jobs(&data_dir, &jobs)
    }

    fn uniffi_navi_fn_func_pmtiles_recheck_rejected(data_dir: String) -> u32 {
        let _guard = lock(&FILES);
        let mut jobs = load_jobs(&data_dir);
        let mut requeued = 0;
        for job in jobs.iter_mut().filter(|j| j.status.starts_with("failed")) {
            job.status = "queued".to_string();
            requeued += 1;
        }
        save_jobs(&data_dir, &jobs);
        requeued
    }

    fn uniffi_navi_fn_func_pmtiles_pause_job(job_id: String) -> () {
        let mut paused = lock(&PAUSED_JOBS);
        if !paused.contains(&job_id) {
            paused.push(job_id);
        }
    }

    fn uniffi_navi_fn_func_pmtiles_resume_job(job_id: String) -> () {
        lock(&PAUSED_JOBS).retain(|id| *id != job_id)
    }

    fn uniffi_navi_fn_func_pmtiles_cancel_job(job_id: String) -> () {
        lock(&CANCELLED_JOBS).push(job_id)
    }

    fn uniffi_navi_fn_func_pmtiles_get_tile(path: String, z: u8, x: u32, y: u32) -> Option<Vec<u8>> {
        let _ = (path, z, x, y);
        None
    }
}
