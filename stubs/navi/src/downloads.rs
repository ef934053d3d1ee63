//! Stand-in for the native library navi: map downloads and storage (MWM leaves and their
//! migration, PMTiles jobs, region packs, Geofabrik extracts, OSM updates).
//!
//! What lies on disk under the data directory is read for real (installed leaves, sizes,
//! deletions), and the state the app sets (migration status and decisions, queued jobs,
//! reminders) is kept in plain JSON files there. Downloads fetch over plain HTTP (see http.rs)
//! from the server that `NAVI_SERVER_BASE` names, laid out as stubs/server serves it:
//! `mwm/catalog.json` (the latest MWM release, its regions and leaves), `packs/catalog.json`
//! (the region extracts it holds), `<region>-latest.osm.pbf` and `<region>-updates/state.txt`
//! (Geofabrik's layout) and `pmtiles/<key>.pmtiles`. Installed MWM releases lie under
//! `<dataDir>/mwm` as the app reads them: `active.json`, `World.mwm` with `world-release.json`,
//! `releases/<version>/leaves/<leaf>.mwm`, `.../sidecars/` and `.../catalog.json`.
//! Progress goes to the snapshot the UI polls (`download_progress_snapshot`). The migration from
//! old offline maps plans and installs the catalog regions that match the detected old ones.
//! The country borders are the boxes of the served region extracts (`packs/catalog.json`).

use std::path::{Path, PathBuf};
use std::sync::atomic::{AtomicBool, Ordering};
use std::sync::Mutex;

use crate::abi::{export, lock};
use crate::config::server_url;
use crate::http::{self, Go, Stopped};
use crate::json::{obj, Json};
use crate::settings::{self, now_unix};
use crate::types::*;

const MIGRATION_FILE: &str = "mwm-migration.json";
const KEPT_FILE: &str = "mwm-migration-kept.json";
const JOBS_FILE: &str = "pmtiles-jobs.json";
const SIDECAR_SUFFIX: &str = ".navi-sidecar.v1.zst";
const PBF_SUFFIX: &str = "-latest.osm.pbf";
const REMIND_AFTER_S: i64 = 7 * 86_400;

static FILES: Mutex<()> = Mutex::new(());
static MIGRATION_PAUSED: AtomicBool = AtomicBool::new(false);
static MIGRATION_RUNNING: AtomicBool = AtomicBool::new(false);
static INSTALL_CANCELLED: AtomicBool = AtomicBool::new(false);
static DOWNLOAD_PROGRESS: Mutex<Option<FfiDownloadProgress>> = Mutex::new(None);
static INSTALL_PROGRESS: Mutex<Option<FfiMwmInstallProgress>> = Mutex::new(None);
/// Jobs paused or cancelled by id (those calls name no data directory).
static PAUSED_JOBS: Mutex<Vec<String>> = Mutex::new(Vec::new());
static CANCELLED_JOBS: Mutex<Vec<String>> = Mutex::new(Vec::new());

/// `rel` under a server base (a full URL stays as it is).
fn join_url(base: &str, rel: &str) -> String {
    if rel.starts_with("http://") { rel.to_string() } else { format!("{}/{}", base.trim_end_matches('/'), rel.trim_start_matches('/')) }
}

fn set_progress(done: u64, total: Option<u64>, label: &str) {
    let percent = total.filter(|t| *t > 0).map(|t| (done.min(t) * 100 / t) as u32);
    *lock(&DOWNLOAD_PROGRESS) = Some(FfiDownloadProgress { units_done: done, units_total: total, percent, label: label.to_string() });
}

/// Downloads `url` into `dest`, reporting `before` + its bytes of `total` under `label`;
/// stops when `cancelled` is set. Errors are the text the callers report.
fn fetch(url: &str, dest: &Path, label: &str, before: u64, total: Option<u64>, cancelled: &AtomicBool) -> Result<u64, String> {
    set_progress(before, total, label);
    let result = http::download(url, dest, |done, size| {
        set_progress(before + done, total.or(size), label);
        if cancelled.load(Ordering::Relaxed) { Go::Cancel } else { Go::On }
    });
    result.map_err(|stopped| match stopped {
        Stopped::Failed(e) => e,
        Stopped::Paused | Stopped::Cancelled => "cancelled".to_string(),
    })
}

fn fetch_json(url: &str) -> Result<Json, String> {
    let text = http::get_text(url)?;
    Json::parse(&text).map_err(|e| format!("unreadable answer from {}: {}", url, e))
}

fn mwm_root(data_dir: &str) -> PathBuf {
    Path::new(data_dir).join("mwm")
}

/// The `version` of a marker file (`active.json`, `world-release.json`).
fn marker_version(path: &Path) -> Option<String> {
    let text = std::fs::read_to_string(path).ok()?;
    Json::parse(&text).ok()?.text("version").map(|v| v.trim().to_string()).filter(|v| !v.is_empty())
}

fn write_marker(path: &Path, version: &str) -> Result<(), String> {
    std::fs::write(path, obj(vec![("version", version.into())]).to_text()).map_err(|e| e.to_string())
}

fn active_version(data_dir: &str) -> Option<String> {
    marker_version(&mwm_root(data_dir).join("active.json"))
}

/// The server's latest MWM release: `{version, world?: {url, bytes}, regions: [{id,
/// display_name, total_bytes, leaves: [{id, bytes, url, sidecar_url?, sidecar_bytes?}]}]}`.
fn mwm_catalog(origin: &str) -> Result<Json, String> {
    let catalog = fetch_json(&join_url(origin, "mwm/catalog.json"))?;
    if catalog.text("version").map_or(true, str::is_empty) {
        return Err("the server holds no MWM release".to_string());
    }
    Ok(catalog)
}

fn catalog_leaves(catalog: &Json) -> Vec<&Json> {
    let regions = catalog.get("regions").map(|r| r.as_array()).unwrap_or(&[]);
    regions.iter().flat_map(|r| r.get("leaves").map(|l| l.as_array()).unwrap_or(&[]).iter()).collect()
}

fn bytes_of(item: &Json) -> u64 {
    item.num("bytes").unwrap_or(0.0) as u64
}

/// Installs the leaves (with their sidecars) of the server's latest release, its World.mwm
/// when the installed one is of another release, and makes that release the active one.
fn install_leaves(data_dir: &str, origin: &str, leaf_ids: &[String], report: &mut FfiMwmInstallProgress, cancelled: &AtomicBool) -> Result<(), String> {
    let catalog = mwm_catalog(origin)?;
    let version = catalog.text("version").unwrap_or_default().to_string();
    report.version = version.clone();
    let root = mwm_root(data_dir);
    let release = root.join("releases").join(&version);
    let leaves = catalog_leaves(&catalog);
    let mut wanted = Vec::new();
    for id in leaf_ids {
        let leaf = leaves.iter().find(|l| l.text("id") == Some(id.as_str())).ok_or_else(|| format!("leaf {} is not in release {}", id, version))?;
        if release.join("leaves").join(format!("{}.mwm", id)).is_file() {
            report.already_installed_leaves += 1;
        } else {
            wanted.push(*leaf);
        }
    }
    let total: u64 = wanted.iter().map(|l| bytes_of(l) + l.num("sidecar_bytes").unwrap_or(0.0) as u64).sum();
    let mut before = 0;
    for (i, leaf) in wanted.iter().enumerate() {
        let id = leaf.text("id").unwrap_or_default();
        let label = format!("Downloading {} ({}/{})", id.replace('_', " "), i + 1, wanted.len());
        let url = join_url(origin, leaf.text("url").unwrap_or_default());
        before += fetch(&url, &release.join("leaves").join(format!("{}.mwm", id)), &label, before, Some(total), cancelled)?;
        report.downloaded_leaves += 1;
        if let Some(sidecar) = leaf.text("sidecar_url") {
            let dest = release.join("sidecars").join(format!("{}{}", id, SIDECAR_SUFFIX));
            before += fetch(&join_url(origin, sidecar), &dest, &label, before, Some(total), cancelled)?;
            report.sidecars_installed += 1;
        }
        *lock(&INSTALL_PROGRESS) = Some(report.clone());
    }
    let world = catalog.get("world").and_then(|w| w.text("url"));
    if let Some(url) = world {
        if marker_version(&root.join("world-release.json")).as_deref() != Some(&version) || !root.join("World.mwm").is_file() {
            fetch(&join_url(origin, url), &root.join("World.mwm"), "Downloading World", 0, None, cancelled)?;
            write_marker(&root.join("world-release.json"), &version)?;
        }
    }
    let listed: Vec<Json> = leaves.into_iter().cloned().collect();
    std::fs::create_dir_all(&release).map_err(|e| e.to_string())?;
    std::fs::write(release.join("catalog.json"), obj(vec![("version", version.clone().into()), ("leaves", Json::Array(listed))]).to_text())
        .map_err(|e| e.to_string())?;
    if active_version(data_dir).as_deref() != Some(&version) {
        write_marker(&root.join("active.json"), &version)?;
        report.activated_new_release = true;
    }
    Ok(())
}

/// A string list from the app's JSON ("" means none was given).
fn string_list(text: &str) -> Option<Vec<String>> {
    let list = Json::parse(text).ok()?;
    Some(list.as_array().iter().filter_map(|x| x.as_str().map(str::to_string)).collect())
}

/// "europe/norway" and "europe_norway" name the same catalog region.
fn bake_id(region_id: &str) -> String {
    region_id.trim().trim_matches('/').to_lowercase().replace(|c| c == '/' || c == '-', "_")
}

/// The migration plan: the detected old regions matched to the catalog's regions, the leaves
/// of the selected ones (less the excluded), what is left to download and whether it fits.
fn migration_plan(data_dir: &str, origin: &str, detected_json: &str, selected_json: &str, excluded_json: &str, free: u64) -> Result<Json, String> {
    let catalog = mwm_catalog(origin)?;
    let version = catalog.text("version").unwrap_or_default().to_string();
    let release = mwm_root(data_dir).join("releases").join(&version);
    let detected = Json::parse(detected_json).unwrap_or(Json::Array(Vec::new()));
    let chosen = string_list(selected_json);
    let excluded = string_list(excluded_json).unwrap_or_default();
    let regions = catalog.get("regions").map(|r| r.as_array()).unwrap_or(&[]);
    let (mut rows, mut picked) = (Vec::new(), Vec::<(String, u64, Vec<String>)>::new());
    let (mut old_selected, mut old_unmapped) = (0u64, 0u64);
    for old in detected.as_array() {
        let id = old.text("region_id").unwrap_or_default().to_string();
        let old_bytes = old.num("old_bytes").unwrap_or(0.0) as u64;
        let region = regions.iter().find(|r| r.text("id").map(bake_id) == Some(bake_id(&id)));
        let selected = region.is_some() && chosen.as_ref().map_or(true, |c| c.contains(&id));
        let leaves: Vec<&Json> = region.and_then(|r| r.get("leaves")).map(|l| l.as_array().iter().collect()).unwrap_or_default();
        if region.is_none() {
            old_unmapped += old_bytes;
        } else if selected {
            old_selected += old_bytes;
        }
        rows.push(obj(vec![
            ("region_id", id.clone().into()),
            ("display_name", region.and_then(|r| r.text("display_name")).unwrap_or(&id).into()),
            ("old_bytes", old_bytes.into()),
            ("mapped", region.is_some().into()),
            ("selected", selected.into()),
            ("leaf_ids", Json::Array(leaves.iter().filter_map(|l| l.text("id")).map(Json::from).collect())),
            ("region_bytes", region.map_or(0, |r| r.num("total_bytes").unwrap_or(0.0) as u64).into()),
            ("note", if region.is_none() { "not in the new maps".into() } else { Json::Null }),
        ]));
        if selected {
            for leaf in leaves {
                let leaf_id = leaf.text("id").unwrap_or_default().to_string();
                match picked.iter_mut().find(|p| p.0 == leaf_id) {
                    Some(p) => p.2.push(id.clone()),
                    None => picked.push((leaf_id, bytes_of(leaf), vec![id.clone()])),
                }
            }
        }
    }
    let (mut download, mut total, mut shared_saved) = (0u64, 0u64, 0u64);
    let mut leaves = Vec::new();
    for (id, bytes, shared_by) in &picked {
        let installed = release.join("leaves").join(format!("{}.mwm", id)).is_file();
        let is_excluded = excluded.contains(id);
        if !is_excluded {
            total += bytes;
            shared_saved += bytes * (shared_by.len() as u64 - 1);
            if !installed {
                download += bytes;
            }
        }
        leaves.push(obj(vec![
            ("id", id.clone().into()),
            ("display_name", id.replace('_', " ").into()),
            ("bytes", (*bytes).into()),
            ("installed", installed.into()),
            ("shared_by", Json::Array(shared_by.iter().cloned().map(Json::from).collect())),
            ("mostly_outside", false.into()),
            ("excluded", is_excluded.into()),
        ]));
    }
    let root = mwm_root(data_dir);
    let world = catalog.get("world");
    let world_needed = world.is_some() && total > 0 && (marker_version(&root.join("world-release.json")).as_deref() != Some(&version) || !root.join("World.mwm").is_file());
    if world_needed {
        download += world.map_or(0, bytes_of);
    }
    let large = download >= 200_000_000;
    Ok(obj(vec![
        ("version", version.into()),
        ("rows", Json::Array(rows)),
        ("leaves", Json::Array(leaves)),
        ("unavailable_leaves", Json::Array(Vec::new())),
        ("world_needed", world_needed.into()),
        ("download_bytes", download.into()),
        ("total_bytes", total.into()),
        ("shared_saved_bytes", shared_saved.into()),
        ("free_bytes_needed", download.into()),
        ("free_bytes_available", free.into()),
        ("enough_space", (free >= download).into()),
        ("space_short_by", download.saturating_sub(free).into()),
        ("old_bytes_selected", old_selected.into()),
        ("old_bytes_unmapped", old_unmapped.into()),
        ("large", large.into()),
        ("wifi_only_default", large.into()),
    ]))
}

/// The bytes of the migration's leaves that lie in its release (whole or still `.part`), of the
/// bytes of all its leaves.
fn migration_done(data_dir: &str, state: &Json) -> (u64, u64) {
    let release = mwm_root(data_dir).join("releases").join(state.text("version").unwrap_or_default()).join("leaves");
    let done = migration_leaves(state).iter().map(|l| release.join(format!("{}.mwm", l))).map(|f| file_size(&f) + file_size(&http::part_path(&f))).sum();
    (done, state.num("total_bytes").unwrap_or(0.0) as u64)
}

/// The region extracts the pack server holds: `{generation, regions: [{id, url, bytes}]}`.
fn pack_catalog(base: &str) -> Result<(String, Json), String> {
    let url = join_url(base, "packs/catalog.json");
    fetch_json(&url).map(|catalog| (url, catalog))
}

/// The countries of the pack server's regions: (ISO code, [min lat, min lon, max lat, max lon]),
/// from the `country` and `bbox` its catalog gives each region extract.
pub fn served_countries() -> Result<Vec<(String, Vec<f64>)>, String> {
    let (_, catalog) = pack_catalog(&crate::config::server_base())?;
    let regions = catalog.get("regions").map(|r| r.as_array()).unwrap_or(&[]);
    Ok(regions
        .iter()
        .filter_map(|r| {
            let iso = r.text("country").filter(|c| !c.is_empty())?.to_string();
            let bbox: Vec<f64> = r.get("bbox")?.as_array().iter().filter_map(Json::as_f64).collect();
            if bbox.len() == 4 { Some((iso, bbox)) } else { None }
        })
        .collect())
}

/// The country whose served region box is the smallest one holding the point.
pub fn country_at(lat: f64, lon: f64) -> Option<String> {
    let area = |b: &Vec<f64>| (b[2] - b[0]) * (b[3] - b[1]);
    served_countries().ok()?
        .into_iter()
        .filter(|(_, b)| lat >= b[0] && lat <= b[2] && lon >= b[1] && lon <= b[3])
        .min_by(|a, b| area(&a.1).partial_cmp(&area(&b.1)).unwrap_or(std::cmp::Ordering::Equal))
        .map(|(iso, _)| iso)
}

/// The region OSM updates are checked for (the one bound, else the newest extract under
/// `packs/`), with its extract `packs/<region>-latest.osm.pbf`.
pub fn update_region(data_dir: &str) -> Option<(String, PathBuf)> {
    let packs = Path::new(data_dir).join("packs");
    let region = settings::read(data_dir).get::<String>("osm_update.region").or_else(|| {
        let newest = files_under(&packs)
            .into_iter()
            .filter(|p| p.to_string_lossy().ends_with(PBF_SUFFIX))
            .max_by_key(|p| std::fs::metadata(p).and_then(|m| m.modified()).ok())?;
        let rel = newest.strip_prefix(&packs).ok()?.to_string_lossy().replace('\\', "/");
        Some(rel.trim_end_matches(PBF_SUFFIX).to_string())
    })?;
    let region = region.trim().trim_matches('/').to_string();
    let pbf = packs.join(format!("{}{}", region, PBF_SUFFIX));
    Some((region, pbf))
}

/// `sequenceNumber` and `timestamp` (unix) of a replication `state.txt`.
fn parse_state(text: &str) -> Option<(i64, i64)> {
    let value = |key: &str| text.lines().find_map(|l| l.strip_prefix(key).and_then(|r| r.strip_prefix('='))).map(|v| v.trim().replace('\\', ""));
    let sequence = value("sequenceNumber")?.parse().ok()?;
    Some((sequence, value("timestamp").and_then(|t| unix_from_iso(&t)).unwrap_or(0)))
}

/// "2024-05-01T20:21:02Z" → unix seconds.
fn unix_from_iso(text: &str) -> Option<i64> {
    let n = |from: usize, to: usize| text.get(from..to).and_then(|s| s.parse::<i64>().ok());
    let (y, m, d) = (n(0, 4)?, n(5, 7)?, n(8, 10)?);
    let (hh, mm, ss) = (n(11, 13).unwrap_or(0), n(14, 16).unwrap_or(0), n(17, 19).unwrap_or(0));
    let y = if m <= 2 { y - 1 } else { y };
    let era = y.div_euclid(400);
    let yoe = y - era * 400;
    let doy = (153 * ((m + 9) % 12) + 2) / 5 + d - 1;
    let days = era * 146_097 + yoe * 365 + yoe / 4 - yoe / 100 + doy - 719_468;
    Some(days * 86_400 + hh * 3600 + mm * 60 + ss)
}

pub fn mtime_unix(path: &Path) -> i64 {
    let modified = std::fs::metadata(path).and_then(|m| m.modified()).ok();
    modified.and_then(|t| t.duration_since(std::time::UNIX_EPOCH).ok()).map_or(0, |d| d.as_secs() as i64)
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

/// The installed MWM leaves: those of the active release, else every `.mwm` under the data
/// directory: (leaf id, map file, sidecar file).
fn installed_leaves(data_dir: &str) -> Vec<(String, PathBuf, Option<PathBuf>)> {
    if let Some(version) = active_version(data_dir) {
        let release = mwm_root(data_dir).join("releases").join(version);
        return files_under(&release.join("leaves"))
            .into_iter()
            .filter(|p| p.extension().map_or(false, |e| e == "mwm"))
            .map(|p| {
                let id = p.file_stem().map(|s| s.to_string_lossy().into_owned()).unwrap_or_default();
                let sidecar = release.join("sidecars").join(format!("{}{}", id, SIDECAR_SUFFIX));
                (id, p, if sidecar.is_file() { Some(sidecar) } else { None })
            })
            .collect();
    }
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
        let base = pack_server_base_url.unwrap_or_else(crate::config::server_base);
        match pack_catalog(&base) {
            Ok((url, catalog)) => FfiPackCatalogSnapshot {
                data_source: "server".to_string(),
                ready_region_ids: catalog.get("regions").map(|r| r.as_array()).unwrap_or(&[]).iter().filter_map(|r| r.text("id").map(str::to_string)).collect(),
                catalog_generation: catalog.text("generation").map(str::to_string),
                served_from: Some(url),
                unreachable_reason: None,
            },
            Err(e) => FfiPackCatalogSnapshot {
                data_source: "server".to_string(),
                ready_region_ids: Vec::new(),
                catalog_generation: None,
                served_from: None,
                unreachable_reason: Some(e),
            },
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

    /// Compares the server's `<region>-updates/state.txt` with the sequence of the last applied
    /// update (else with the extract's own time) and remembers an available one.
    fn uniffi_navi_fn_func_check_osm_updates(data_dir: String) -> String {
        let (region, pbf) = match update_region(&data_dir) {
            Some(found) => found,
            None => return "Unsupported: this map has no update source".to_string(),
        };
        let url = server_url(&format!("{}-updates/state.txt", region));
        let state = http::get_text(&url).and_then(|t| parse_state(&t).ok_or_else(|| format!("unreadable state from {}", url)));
        let (sequence, stamp) = match state {
            Ok(state) => state,
            Err(e) => return format!("FAIL: {}", e),
        };
        let local: Option<i64> = settings::read(&data_dir).get::<String>("osm_update.sequence").and_then(|v| v.trim().parse().ok());
        let newer = match local {
            Some(local) => sequence > local,
            None => stamp > mtime_unix(&pbf),
        };
        if !newer {
            return format!("Up to date: {} (sequence {})", region, sequence);
        }
        settings::update(&data_dir, |s| s.set("osm_update.available_sequence", &sequence.to_string()));
        format!("{}: sequence {} of {}", region, sequence, crate::settings::iso_utc(stamp))
    }

    /// Fetches the region's fresh extract in place of the old one (through a `.part` file).
    fn uniffi_navi_fn_func_apply_osm_update(data_dir: String) -> String {
        let available: Option<String> = settings::read(&data_dir).get("osm_update.available_sequence");
        let (region, pbf) = match (update_region(&data_dir), available.filter(|a| !a.is_empty())) {
            (Some(found), Some(_)) => found,
            _ => return "FAIL: no update to apply; check for updates first".to_string(),
        };
        let url = server_url(&format!("{}{}", region, PBF_SUFFIX));
        let cancel = AtomicBool::new(false);
        match fetch(&url, &pbf, &format!("Updating {}", region), 0, None, &cancel) {
            Ok(bytes) => {
                settings::update(&data_dir, |s| {
                    let sequence: String = s.get("osm_update.available_sequence").unwrap_or_default();
                    s.set("osm_update.sequence", &sequence);
                    s.set("osm_update.available_sequence", &String::new());
                });
                format!("PASS: {} updated ({} bytes)", region, bytes)
            }
            Err(e) => format!("FAIL: {}", e),
        }
    }

    /// From the pack server when its catalog lists the region ready, else converted locally.
    fn uniffi_navi_fn_func_decide_region_acquisition(region_id: String, pack_server_base_url: String, data_dir: String) -> FfiRegionAcquisitionDecision {
        let _ = data_dir;
        let catalog = pack_catalog(&pack_server_base_url);
        let catalog_generation = catalog.as_ref().ok().and_then(|(_, c)| c.text("generation").map(str::to_string));
        let ready = catalog.as_ref().ok().and_then(|(_, c)| {
            let regions = c.get("regions").map(|r| r.as_array()).unwrap_or(&[]);
            regions.iter().find(|r| r.text("id").map(|id| id.trim_matches('/')) == Some(region_id.trim().trim_matches('/'))).cloned()
        });
        let (source, reason, decision_reason) = match (&catalog, &ready) {
            (Err(e), _) => (FfiRegionSourceKind::Local, e.clone(), "pack server unreachable, convert locally".to_string()),
            (Ok(_), None) => (FfiRegionSourceKind::Local, format!("{} is not on the pack server", region_id), "not served, convert locally".to_string()),
            (Ok(_), Some(_)) => (FfiRegionSourceKind::Server, format!("{} is ready on the pack server", region_id), "served ready".to_string()),
        };
        let server = ready.is_some();
        FfiRegionAcquisitionDecision {
            source,
            region_id,
            reason,
            decision_reason,
            execute_local_convert: !server,
            region_generation: if server { catalog_generation.clone() } else { None },
            catalog_generation,
            data_source: if server { "server" } else { "local" }.to_string(),
        }
    }

    /// Fetches the region's extract to `packs/<path under the server>` (else `packs/<pbf_filename>`).
    fn uniffi_navi_fn_func_provision_region_data(data_dir: String, pbf_url: String, pbf_filename: String, elevation_tar_url: String) -> String {
        let _ = elevation_tar_url;
        let base = crate::config::server_base();
        let rel = pbf_url.strip_prefix(base.as_str()).filter(|r| r.ends_with(PBF_SUFFIX)).unwrap_or(&pbf_filename).to_string();
        let dest = Path::new(&data_dir).join("packs").join(rel.trim_start_matches('/'));
        let cancel = AtomicBool::new(false);
        match fetch(&pbf_url, &dest, &format!("Downloading {}", pbf_filename), 0, None, &cancel) {
            Ok(bytes) => format!("PASS: {} ({} bytes)", dest.to_string_lossy(), bytes),
            Err(e) => format!("FAIL: {}", e),
        }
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
            version: active_version(&data_dir),
            sidecar_count: leaves.iter().filter(|l| l.2.is_some()).count() as u32,
            leaf_ids: leaves.into_iter().map(|l| l.0).collect(),
        }
    }

    fn uniffi_navi_fn_func_mwm_list_regions(navi_origin: String, data_dir: String) -> FfiMwmRegionList {
        let _ = data_dir;
        let catalog = match mwm_catalog(&navi_origin) {
            Ok(catalog) => catalog,
            Err(e) => return FfiMwmRegionList { ok: false, error: Some(e), version: String::new(), regions: Vec::new() },
        };
        let regions = catalog.get("regions").map(|r| r.as_array()).unwrap_or(&[]);
        FfiMwmRegionList {
            ok: true,
            error: None,
            version: catalog.text("version").unwrap_or_default().to_string(),
            regions: regions
                .iter()
                .map(|r| FfiMwmRegion {
                    id: r.text("id").unwrap_or_default().to_string(),
                    display_name: r.text("display_name").unwrap_or_default().to_string(),
                    leaf_ids: r.get("leaves").map(|l| l.as_array()).unwrap_or(&[]).iter().filter_map(|l| l.text("id").map(str::to_string)).collect(),
                    total_bytes: r.num("total_bytes").unwrap_or(0.0) as u64,
                })
                .collect(),
        }
    }

    fn uniffi_navi_fn_func_mwm_install_leaves(data_dir: String, navi_origin: String, leaf_ids: Vec<String>) -> FfiMwmInstallProgress {
        INSTALL_CANCELLED.store(false, Ordering::Relaxed);
        let mut report = FfiMwmInstallProgress { running: true, ..FfiMwmInstallProgress::default() };
        *lock(&INSTALL_PROGRESS) = Some(report.clone());
        let result = install_leaves(&data_dir, &navi_origin, &leaf_ids, &mut report, &INSTALL_CANCELLED);
        report.running = false;
        report.finished = true;
        report.ok = result.is_ok();
        report.error = result.err();
        *lock(&INSTALL_PROGRESS) = Some(report.clone());
        report
    }

    fn uniffi_navi_fn_func_mwm_install_cancel() -> () {
        INSTALL_CANCELLED.store(true, Ordering::Relaxed)
    }

    fn uniffi_navi_fn_func_mwm_install_progress() -> FfiMwmInstallProgress {
        lock(&INSTALL_PROGRESS).clone().unwrap_or(FfiMwmInstallProgress { finished: true, ..FfiMwmInstallProgress::default() })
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
        let leaf_total: u64 = leaves.iter().map(|(_, m, s)| file_size(m) + s.as_deref().map_or(0, file_size)).sum();
        let groups = if leaf_json.is_empty() {
            Vec::new()
        } else {
            vec![obj(vec![
                ("id", "installed".into()),
                ("display_name", "Installed maps".into()),
                ("total_bytes", leaf_total.into()),
                ("leaves", Json::Array(leaf_json)),
            ])]
        };
        let root = mwm_root(&data_dir);
        let active = active_version(&data_dir);
        let world = file_size(&root.join("World.mwm"));
        let staging: u64 = files_under(&root).iter().filter(|p| p.to_string_lossy().ends_with(".part")).map(|p| file_size(p)).sum();
        let other: u64 = std::fs::read_dir(root.join("releases"))
            .map(|dirs| dirs.flatten().filter(|d| Some(d.file_name().to_string_lossy().into_owned()) != active).map(|d| files_under(&d.path()).iter().map(|p| file_size(p)).sum::<u64>()).sum())
            .unwrap_or(0);
        let mut out = vec![(
            "summary",
            obj(vec![
                ("version", active.clone().map_or(Json::Null, Json::from)),
                ("groups", Json::Array(groups)),
                ("leaf_count", leaves.len().into()),
                ("world_bytes", world.into()),
                ("staging_bytes", staging.into()),
                ("other_release_bytes", other.into()),
                ("total_bytes", (leaf_total + world + staging + other).into()),
            ]),
        )];
        let catalog = if refresh { Some(mwm_catalog(&navi_origin)) } else { None };
        out.push(("online", matches!(catalog, Some(Ok(_))).into()));
        // A summary that does not fetch reports the update from the catalog last fetched.
        let cache = root.join("server-catalog.json");
        let catalog = match catalog {
            Some(Ok(catalog)) => {
                let _ = std::fs::write(&cache, catalog.to_text());
                Some(Ok(catalog))
            }
            None => std::fs::read_to_string(&cache).ok().and_then(|t| Json::parse(&t).ok()).map(Ok),
            failed => failed,
        };
        match catalog {
            Some(Ok(catalog)) => {
                let current = catalog.text("version").unwrap_or_default().to_string();
                let installed: Vec<&str> = leaves.iter().map(|l| l.0.as_str()).collect();
                let available = active.as_deref() != Some(current.as_str());
                let update_bytes: u64 = catalog_leaves(&catalog).iter().filter(|l| l.text("id").map_or(false, |id| installed.contains(&id))).map(|l| bytes_of(l)).sum();
                out.push((
                    "update",
                    obj(vec![
                        ("installed_version", active.map_or(Json::Null, Json::from)),
                        ("current_version", current.into()),
                        ("update_available", available.into()),
                        ("update_bytes", if available { update_bytes } else { 0 }.into()),
                    ]),
                ));
            }
            Some(Err(e)) => out.push(("error", e.into())),
            None => {}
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

    /// Removes every release but the active one.
    fn uniffi_navi_fn_func_mwm_storage_delete_old_releases(data_dir: String) -> String {
        let active = active_version(&data_dir);
        let (mut deleted, mut freed) = (0u32, 0u64);
        for dir in std::fs::read_dir(mwm_root(&data_dir).join("releases")).map(|d| d.flatten().collect()).unwrap_or_else(|_| Vec::new()) {
            if Some(dir.file_name().to_string_lossy().into_owned()) == active {
                continue;
            }
            let bytes: u64 = files_under(&dir.path()).iter().map(|p| file_size(p)).sum();
            if std::fs::remove_dir_all(dir.path()).is_ok() {
                deleted += 1;
                freed += bytes;
            }
        }
        obj(vec![("ok", true.into()), ("deleted", deleted.into()), ("bytes_freed", freed.into())]).to_text()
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
        let _ = force_refresh;
        match migration_plan(&data_dir, &navi_origin, &detected_json, &selected_json, &excluded_json, free_bytes) {
            Ok(plan) => obj(vec![("ok", true.into()), ("plan", plan)]).to_text(),
            Err(e) => obj(vec![("ok", false.into()), ("error", e.into())]).to_text(),
        }
    }

    /// Stores the planned migration (queued) when there is something to install and room for it.
    fn uniffi_navi_fn_func_mwm_migration_start(
        data_dir: String, navi_origin: String, detected_json: String, selected_json: String, excluded_json: String,
        free_bytes: u64, wifi_only: bool,
    ) -> String {
        let refuse = |e: String| obj(vec![("ok", false.into()), ("error", e.into())]).to_text();
        let plan = match migration_plan(&data_dir, &navi_origin, &detected_json, &selected_json, &excluded_json, free_bytes) {
            Ok(plan) => plan,
            Err(e) => return refuse(e),
        };
        let leaves: Vec<Json> = plan.get("leaves").map(|l| l.as_array()).unwrap_or(&[]).iter()
            .filter(|l| l.get("excluded") != Some(&Json::from(true)))
            .filter_map(|l| l.text("id").map(Json::from))
            .collect();
        if leaves.is_empty() {
            return refuse("nothing to migrate".to_string());
        }
        if plan.get("enough_space") != Some(&Json::from(true)) {
            return refuse(format!("not enough free space: {} bytes short", plan.num("space_short_by").unwrap_or(0.0) as u64));
        }
        let rows = plan.get("rows").map(|r| r.as_array()).unwrap_or(&[]);
        let old_regions: Vec<Json> = rows.iter()
            .filter(|r| r.get("selected") == Some(&Json::from(true)))
            .map(|r| obj(vec![("region_id", r.text("region_id").unwrap_or_default().into()), ("old_bytes", (r.num("old_bytes").unwrap_or(0.0) as u64).into())]))
            .collect();
        let state = obj(vec![
            ("version", plan.text("version").unwrap_or_default().into()),
            ("status", "queued".into()),
            ("leaves", Json::Array(leaves)),
            ("old_regions", Json::Array(old_regions)),
            ("wifi_only", wifi_only.into()),
            ("download_bytes", (plan.num("download_bytes").unwrap_or(0.0) as u64).into()),
            ("total_bytes", (plan.num("total_bytes").unwrap_or(0.0) as u64).into()),
            ("error", "".into()),
            ("old_maps_decision", "pending".into()),
            ("bytes_freed", 0u64.into()),
        ]);
        let _guard = lock(&FILES);
        if write_json(&data_dir, MIGRATION_FILE, &state) { obj(vec![("ok", true.into())]).to_text() } else { refuse(format!("cannot write under {}", data_dir)) }
    }

    /// Installs the migration's leaves; ends verified, paused (by mwm_migration_pause) or failed.
    fn uniffi_navi_fn_func_mwm_migration_run(data_dir: String, navi_origin: String) -> String {
        MIGRATION_PAUSED.store(false, Ordering::Relaxed);
        let leaves = match read_json(&data_dir, MIGRATION_FILE) {
            Some(state) => migration_leaves(&state),
            None => return obj(vec![("kind", "failed".into()), ("message", "no migration to run".into())]).to_text(),
        };
        MIGRATION_RUNNING.store(true, Ordering::Relaxed);
        change_migration(&data_dir, |s| set_key(s, "status", "running".into()));
        let mut report = FfiMwmInstallProgress::default();
        let result = install_leaves(&data_dir, &navi_origin, &leaves, &mut report, &MIGRATION_PAUSED);
        MIGRATION_RUNNING.store(false, Ordering::Relaxed);
        let (kind, message) = match result {
            Ok(()) => ("verified", String::new()),
            Err(_) if MIGRATION_PAUSED.load(Ordering::Relaxed) => ("paused", String::new()),
            Err(e) => ("failed", e),
        };
        change_migration(&data_dir, |s| {
            set_key(s, "status", kind.into());
            set_key(s, "error", message.clone().into());
            if !report.version.is_empty() {
                set_key(s, "version", report.version.clone().into());
            }
        });
        obj(vec![("kind", kind.into()), ("message", message.into())]).to_text()
    }

    fn uniffi_navi_fn_func_mwm_migration_running() -> bool {
        MIGRATION_RUNNING.load(Ordering::Relaxed)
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

    /// Progress: how many bytes of the migration's leaves lie in its release.
    fn uniffi_navi_fn_func_mwm_migration_progress(data_dir: String) -> String {
        let (done, total) = read_json(&data_dir, MIGRATION_FILE).map_or((0, 0), |state| migration_done(&data_dir, &state));
        obj(vec![("done", done.into()), ("total", total.into()), ("running", MIGRATION_RUNNING.load(Ordering::Relaxed).into())]).to_text()
    }

    /// Verified when every leaf of the migration is installed in the active release.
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

    /// Records the decision, after which the migration is done; kept old regions are remembered
    /// for the storage screen.
    fn uniffi_navi_fn_func_mwm_migration_old_maps_decision(data_dir: String, decision: String, bytes_freed: u64) -> bool {
        let mut old_regions = Vec::new();
        let changed = change_migration(&data_dir, |s| {
            old_regions = s.get("old_regions").map(|r| r.as_array().to_vec()).unwrap_or_default();
            set_key(s, "status", "done".into());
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

    /// Downloads the job's archive to its local path (resuming after a pause); the job file
    /// carries the bytes received while it runs, and the snapshot the UI polls the progress.
    fn uniffi_navi_fn_func_pmtiles_run_job(data_dir: String, job_id: String) -> FfiPmtilesJob {
        let job = match load_jobs(&data_dir).into_iter().find(|j| j.id == job_id) {
            Some(job) => job,
            None => return failed_job(format!("no job {}", job_id)),
        };
        let local = PathBuf::from(&job.local_path);
        let stop = || {
            if lock(&CANCELLED_JOBS).contains(&job_id) {
                Go::Cancel
            } else if lock(&PAUSED_JOBS).contains(&job_id) {
                Go::Pause
            } else {
                Go::On
            }
        };
        let outcome = match stop() {
            Go::Cancel => Err(Stopped::Cancelled),
            Go::Pause => Err(Stopped::Paused),
            Go::On if local.is_file() => Ok(file_size(&local)),
            Go::On => {
                change_job(&data_dir, &job_id, |j| j.status = "downloading".to_string());
                let label = format!("Downloading {}", job.region_key);
                let mut saved = 0u64;
                http::download(&job.url, &local, |done, total| {
                    set_progress(done, total, &label);
                    if done - saved >= 256 * 1024 {
                        saved = done;
                        change_job(&data_dir, &job_id, |j| {
                            j.bytes_received = done;
                            j.total_bytes = total;
                        });
                    }
                    stop()
                })
            }
        };
        let paused = matches!(outcome, Err(Stopped::Paused));
        let done = change_job(&data_dir, &job_id, |job| {
            job.paused = paused;
            match outcome {
                Ok(size) => {
                    job.bytes_received = size;
                    job.total_bytes = Some(size);
                    job.status = "completed".to_string();
                    if let Some((a, b, c, d)) = crate::osm::read_map(&job.local_path).ok().and_then(|m| m.bounds()) {
                        job.min_lat = Some(a);
                        job.min_lon = Some(b);
                        job.max_lat = Some(c);
                        job.max_lon = Some(d);
                    }
                }
                Err(Stopped::Paused) => {
                    job.bytes_received = file_size(&http::part_path(&local));
                    job.status = "paused".to_string();
                }
                Err(Stopped::Cancelled) => {
                    let _ = std::fs::remove_file(http::part_path(&local));
                    job.status = "failed: cancelled".to_string();
                }
                Err(Stopped::Failed(e)) => job.status = format!("failed: {}", e),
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
