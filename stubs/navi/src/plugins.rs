//! Stand-in for the native library navi: the plugin host (camping, CAT radio, cluster HUD, IMU).
//!
//! The real core runs each plugin as a WASM guest; this stand-in keeps what the app sets
//! (enabled flags, configuration, installed guests stored under the files directory, the
//! cluster's sink and guidance, the radio's byte pipe, the IMU's sensor platform) and answers
//! from it. Running a guest is left to the issue "Plugins": such calls report that no guest
//! runtime is available, in the form the Kotlin callers handle.

use std::path::PathBuf;
use std::sync::Mutex;
use std::time::Instant;

use crate::abi::{export, lock};
use crate::callbacks::{ForeignBytePipe, ForeignSensorPlatform};
use crate::json::{obj, Json};
use crate::types::*;

const NO_RUNTIME: &str = "no WASM guest runtime in the navi stand-in";

#[derive(Default)]
struct Plugin {
    enabled: bool,
    files_dir: Option<PathBuf>,
    guests: Vec<String>,
}

impl Plugin {
    /// Stores the guest's manifest and code under `<filesDir>/plugins/<name>/`.
    fn install(&mut self, name: &str, manifest_json: &str, wasm: &[u8]) -> String {
        let dir = match &self.files_dir {
            Some(dir) => dir.join("plugins").join(name),
            None => return "FAIL: the plugin is not configured".to_string(),
        };
        if let Err(e) = Json::parse(manifest_json) {
            return format!("FAIL: manifest is not JSON: {}", e);
        }
        let written = std::fs::create_dir_all(&dir)
            .and_then(|_| std::fs::write(dir.join("manifest.json"), manifest_json))
            .and_then(|_| std::fs::write(dir.join("guest.wasm"), wasm));
        match written {
            Ok(()) => {
                if !self.guests.iter().any(|g| g == name) {
                    self.guests.push(name.to_string());
                }
                format!("OK: installed {} ({} bytes)", name, wasm.len())
            }
            Err(e) => format!("FAIL: {}: {}", dir.display(), e),
        }
    }
}

#[derive(Default)]
struct Camping {
    plugin: Plugin,
    data_dir: Option<PathBuf>,
    timezone: String,
    clock_override: Option<(i32, u32, u32)>,
    residency_country: String,
    pack_dirs_json: String,
    nav_context_json: String,
}

#[derive(Default)]
struct Cat {
    plugin: Plugin,
    data_dir: Option<PathBuf>,
    timezone: String,
    time_scale: f64,
    position: Option<(f64, f64)>,
    pipe: Option<(u8, ForeignBytePipe)>,
    bytes_received: u64,
    ticks: u64,
    last_error: Option<String>,
}

struct Cluster {
    plugin: Plugin,
    sink: ClusterSinkKindFfi,
    endpoints: ClusterEndpointsFfi,
    guidance_json: Option<String>,
    last_publish_json: Option<String>,
    usb_lines: Vec<String>,
}

#[derive(Default)]
struct Imu {
    plugin: Plugin,
    platform: Option<ForeignSensorPlatform>,
    registered: Vec<u32>,
    calibrate_requested: bool,
}

static CAMPING: Mutex<Option<Camping>> = Mutex::new(None);
static CAT: Mutex<Option<Cat>> = Mutex::new(None);
static CLUSTER: Mutex<Option<Cluster>> = Mutex::new(None);
static IMU: Mutex<Option<Imu>> = Mutex::new(None);

fn camping<T>(f: impl FnOnce(&mut Camping) -> T) -> T {
    f(lock(&CAMPING).get_or_insert_with(Camping::default))
}

fn cat<T>(f: impl FnOnce(&mut Cat) -> T) -> T {
    f(lock(&CAT).get_or_insert_with(|| Cat { time_scale: 1.0, ..Cat::default() }))
}

fn cluster<T>(f: impl FnOnce(&mut Cluster) -> T) -> T {
    let (host, _) = crate::config::server_host_port();
    f(lock(&CLUSTER).get_or_insert_with(|| Cluster {
        plugin: Plugin::default(),
        sink: ClusterSinkKindFfi::Log,
        endpoints: ClusterEndpointsFfi { json_udp_host: host.clone(), json_udp_port: 4210, kuksa_host: host, kuksa_port: 55555 },
        guidance_json: None,
        last_publish_json: None,
        usb_lines: Vec::new(),
    }))
}

fn imu<T>(f: impl FnOnce(&mut Imu) -> T) -> T {
    f(lock(&IMU).get_or_insert_with(Imu::default))
}

fn camping_unavailable(started: Instant) -> CampingCallResult {
    CampingCallResult {
        kind: CampingCallKind::Unavailable,
        message: NO_RUNTIME.to_string(),
        elapsed_ms: started.elapsed().as_millis() as u64,
        result_json: None,
        peak_guest_memory_bytes: 0,
    }
}

fn enabled_text(enabled: bool) -> String {
    format!("OK: {}", if enabled { "enabled" } else { "disabled" })
}

/// Android sensor types (android.hardware.Sensor.TYPE_*) for the IMU kind codes, best first.
fn android_sensor_types(kind_code: u32) -> Vec<i32> {
    match kind_code {
        1 => vec![1],      // accelerometer
        2 => vec![4],      // gyroscope
        3 => vec![2],      // magnetic field
        4 => vec![11, 15], // rotation vector, game rotation vector
        5 => vec![9],      // gravity
        6 => vec![10],     // linear acceleration
        _ => Vec::new(),
    }
}

/// How long one CAT tick waits for bytes from the radio.
const TICK_READ_TIMEOUT_MS: u32 = 50;

const IMU_KINDS: [u32; 6] = [1, 2, 3, 4, 5, 6];
const IMU_PERIOD_US: u32 = 20_000;

export! {
    // ---- camping ----

    fn uniffi_navi_fn_func_camping_plugin_configure(files_dir: String, data_dir: String, timezone: String) -> () {
        camping(|c| {
            c.plugin.files_dir = Some(PathBuf::from(files_dir));
            c.data_dir = Some(PathBuf::from(data_dir));
            c.timezone = timezone;
        })
    }

    fn uniffi_navi_fn_func_camping_plugin_install_guest(name: String, manifest_json: String, wasm_bytes: Vec<u8>) -> String {
        camping(|c| c.plugin.install(&name, &manifest_json, &wasm_bytes))
    }

    fn uniffi_navi_fn_func_camping_plugin_set_enabled(enabled: bool) -> String {
        camping(|c| c.plugin.enabled = enabled);
        enabled_text(enabled)
    }

    fn uniffi_navi_fn_func_camping_plugin_is_enabled() -> bool {
        camping(|c| c.plugin.enabled)
    }

    /// Empty while the plugin may run; otherwise why it does not.
    fn uniffi_navi_fn_func_camping_plugin_session_disabled_reason() -> String {
        if camping(|c| c.plugin.enabled) { NO_RUNTIME.to_string() } else { "disabled in settings".to_string() }
    }

    fn uniffi_navi_fn_func_camping_plugin_evaluation_backend() -> String {
        "none".to_string()
    }

    fn uniffi_navi_fn_func_camping_plugin_capability_sources_json() -> String {
        let guests = camping(|c| c.plugin.guests.clone());
        obj(vec![("guests", guests.into()), ("backend", "none".into())]).to_text()
    }

    fn uniffi_navi_fn_func_camping_plugin_set_timezone(timezone: String) -> () {
        camping(|c| c.timezone = timezone)
    }

    fn uniffi_navi_fn_func_camping_plugin_set_clock_ymd(year: i32, month: u32, day: u32) -> () {
        camping(|c| c.clock_override = Some((year, month, day)))
    }

    fn uniffi_navi_fn_func_camping_plugin_clear_clock_override() -> () {
        camping(|c| c.clock_override = None)
    }

    fn uniffi_navi_fn_func_camping_plugin_peek_clock() -> CampingClockSnapshot {
        let now = crate::settings::now_unix();
        let (override_date, timezone) = camping(|c| (c.clock_override, c.timezone.clone()));
        let (year, month, day) = match override_date {
            Some(date) => date,
            None => {
                let iso = crate::settings::iso_utc(now);
                (iso[0..4].parse().unwrap_or(1970), iso[5..7].parse().unwrap_or(1), iso[8..10].parse().unwrap_or(1))
            }
        };
        CampingClockSnapshot { year, month, day, timezone, unix_secs: now }
    }

    fn uniffi_navi_fn_func_camping_plugin_set_residency_country(iso: String) -> String {
        camping(|c| c.residency_country = iso.trim().to_uppercase());
        "OK".to_string()
    }

    fn uniffi_navi_fn_func_camping_plugin_set_pack_dirs(pack_dirs_json: String) -> String {
        camping(|c| c.pack_dirs_json = pack_dirs_json);
        "OK".to_string()
    }

    fn uniffi_navi_fn_func_camping_plugin_set_nav_context(
        waypoints_json: String, dest_lat: Option<f64>, dest_lon: Option<f64>, profile: Option<TravelProfile>,
        professional_driver: bool,
    ) -> String {
        let context = obj(vec![
            ("waypoints", Json::parse(&waypoints_json).unwrap_or(Json::Null)),
            ("dest_lat", dest_lat.into()),
            ("dest_lon", dest_lon.into()),
            ("profile", profile.map(|p| p.key()).into()),
            ("professional_driver", professional_driver.into()),
        ]);
        camping(|c| c.nav_context_json = context.to_text());
        "OK".to_string()
    }

    fn uniffi_navi_fn_func_camping_plugin_camp_here_tonight(lat: f64, lon: f64, country_iso: Option<String>, subdivision_iso: Option<String>) -> CampingCallResult {
        let _ = (lat, lon, country_iso, subdivision_iso);
        camping_unavailable(Instant::now())
    }

    fn uniffi_navi_fn_func_camping_plugin_undo_camp_here_tonight(lat: f64, lon: f64, country_iso: Option<String>, subdivision_iso: Option<String>) -> CampingCallResult {
        let _ = (lat, lon, country_iso, subdivision_iso);
        camping_unavailable(Instant::now())
    }

    fn uniffi_navi_fn_func_camping_plugin_run_isolation_guest(name: String) -> CampingCallResult {
        let _ = name;
        camping_unavailable(Instant::now())
    }

    fn uniffi_navi_fn_func_camping_plugin_run_suggest(job_json: String, timezone: String) -> CampingCallResult {
        let _ = (job_json, timezone);
        camping_unavailable(Instant::now())
    }

    fn uniffi_navi_fn_func_camping_plugin_suggest_along_route(max_suggestions: u32) -> CampingCallResult {
        let _ = max_suggestions;
        camping_unavailable(Instant::now())
    }

    // ---- CAT (radio) ----

    fn uniffi_navi_fn_func_cat_plugin_configure(files_dir: String, data_dir: String, timezone: String) -> () {
        cat(|c| {
            c.plugin.files_dir = Some(PathBuf::from(files_dir));
            c.data_dir = Some(PathBuf::from(data_dir));
            c.timezone = timezone;
        })
    }

    fn uniffi_navi_fn_func_cat_plugin_install_guest(name: String, manifest_json: String, wasm_bytes: Vec<u8>) -> String {
        cat(|c| c.plugin.install(&name, &manifest_json, &wasm_bytes))
    }

    fn uniffi_navi_fn_func_cat_plugin_set_enabled(enabled: bool) -> String {
        cat(|c| c.plugin.enabled = enabled);
        enabled_text(enabled)
    }

    fn uniffi_navi_fn_func_cat_plugin_is_enabled() -> bool {
        cat(|c| c.plugin.enabled)
    }

    fn uniffi_navi_fn_func_cat_plugin_update_repeaters_from_server(base_url: String) -> String {
        format!("FAIL: no repeater list could be fetched ({})", base_url)
    }

    /// Takes the radio's byte pipe as the connection; a connection before it is shut down.
    fn uniffi_navi_fn_func_cat_plugin_connect_benshi(scratch_channel: u8, pipe: u64) -> String {
        let pipe = ForeignBytePipe::new(pipe);
        let old = cat(|c| {
            c.bytes_received = 0;
            c.last_error = None;
            c.pipe.replace((scratch_channel, pipe))
        });
        if let Some((_, old)) = old {
            let _ = old.shutdown();
        }
        format!("OK: connected (scratch channel {})", scratch_channel)
    }

    fn uniffi_navi_fn_func_cat_plugin_connect_benshi_lab(scratch_channel: u8) -> String {
        format!("FAIL: no lab radio (scratch channel {})", scratch_channel)
    }

    fn uniffi_navi_fn_func_cat_plugin_connect_ffi(model: u32, allow_beta: bool) -> String {
        let _ = allow_beta;
        format!("FAIL: no built-in driver for radio model {}", model)
    }

    fn uniffi_navi_fn_func_cat_plugin_connect_tcp(host: String, port: u16, allow_beta: bool) -> String {
        let _ = allow_beta;
        format!("FAIL: no radio reachable at {}:{}", host, port)
    }

    fn uniffi_navi_fn_func_cat_plugin_disconnect() -> String {
        match cat(|c| c.pipe.take()) {
            Some((_, pipe)) => match pipe.shutdown() {
                Ok(()) => "OK: disconnected".to_string(),
                Err(e) => format!("OK: disconnected ({})", e),
            },
            None => "OK: not connected".to_string(),
        }
    }

    fn uniffi_navi_fn_func_cat_plugin_set_time_scale(scale: f64) -> String {
        if !(scale.is_finite() && scale > 0.0) {
            return format!("FAIL: bad time scale {}", scale);
        }
        cat(|c| c.time_scale = scale);
        format!("OK: time scale {}", scale)
    }

    fn uniffi_navi_fn_func_cat_plugin_set_position(lat: f64, lon: f64) -> () {
        cat(|c| c.position = Some((lat, lon)))
    }

    fn uniffi_navi_fn_func_cat_plugin_status_json() -> String {
        cat(|c| {
            obj(vec![
                ("enabled", c.plugin.enabled.into()),
                ("connected", c.pipe.is_some().into()),
                ("scratch_channel", c.pipe.as_ref().map(|(ch, _)| *ch as u32).into()),
                ("bytes_received", c.bytes_received.into()),
                ("ticks", c.ticks.into()),
                ("time_scale", c.time_scale.into()),
                ("lat", c.position.map(|p| p.0).into()),
                ("lon", c.position.map(|p| p.1).into()),
                ("follow_network_id", "".into()),
                ("guests", c.plugin.guests.clone().into()),
                ("last_error", c.last_error.clone().into()),
            ])
            .to_text()
        })
    }

    /// One tick: drains what the radio sent since the last tick.
    fn uniffi_navi_fn_func_cat_plugin_tick_guest() -> String {
        cat(|c| {
            c.ticks += 1;
            let read = match &c.pipe {
                Some((_, pipe)) => Some(pipe.read_bytes(TICK_READ_TIMEOUT_MS)),
                None => None,
            };
            match read {
                Some(Ok(bytes)) => {
                    c.bytes_received += bytes.len() as u64;
                    format!("OK: {} bytes from the radio", bytes.len())
                }
                Some(Err(e)) => {
                    c.last_error = Some(e.clone());
                    format!("FAIL: {}", e)
                }
                None => "OK: not connected".to_string(),
            }
        })
    }

    fn uniffi_navi_fn_func_cat_plugin_network_follow_json(request_json: String) -> String {
        let _ = request_json;
        obj(vec![("ok", false.into()), ("error", NO_RUNTIME.into())]).to_text()
    }

    fn uniffi_navi_fn_func_cat_plugin_repeater_list_ui_json(lat: f64, lon: f64, radius_km: f64) -> String {
        let _ = (lat, lon, radius_km);
        obj(vec![("repeaters", Json::Array(Vec::new()))]).to_text()
    }

    fn uniffi_navi_fn_func_cat_plugin_repeater_query_json(lat: f64, lon: f64, radius_km: f64, network_id: Option<String>) -> String {
        let _ = (lat, lon, radius_km, network_id);
        obj(vec![("repeaters", Json::Array(Vec::new()))]).to_text()
    }

    fn uniffi_navi_fn_func_cat_plugin_vfo_set_json(request_json: String) -> String {
        let _ = request_json;
        obj(vec![("ok", false.into()), ("error", NO_RUNTIME.into())]).to_text()
    }

    fn uniffi_navi_fn_func_cat_plugin_benshi_gate_product(vendor_id: u8, product_id: u32) -> String {
        format!("FAIL: unknown radio {:02x}:{:04x}", vendor_id, product_id)
    }

    fn uniffi_navi_fn_func_cat_plugin_benshi_vr_n76_product_ids() -> Vec<u32> {
        Vec::new()
    }

    // ---- cluster (HUD) ----

    fn uniffi_navi_fn_func_cluster_plugin_configure(files_dir: String) -> String {
        cluster(|c| c.plugin.files_dir = Some(PathBuf::from(files_dir)));
        "OK".to_string()
    }

    fn uniffi_navi_fn_func_cluster_plugin_install_guest(manifest_json: String, wasm_bytes: Vec<u8>) -> String {
        cluster(|c| c.plugin.install("cluster", &manifest_json, &wasm_bytes))
    }

    fn uniffi_navi_fn_func_cluster_plugin_set_enabled(enabled: bool) -> String {
        cluster(|c| c.plugin.enabled = enabled);
        enabled_text(enabled)
    }

    fn uniffi_navi_fn_func_cluster_plugin_is_enabled() -> bool {
        cluster(|c| c.plugin.enabled)
    }

    fn uniffi_navi_fn_func_cluster_plugin_set_sink_kind(kind: ClusterSinkKindFfi) -> String {
        cluster(|c| c.sink = kind);
        format!("OK: sink {:?}", kind)
    }

    fn uniffi_navi_fn_func_cluster_plugin_get_sink_kind() -> ClusterSinkKindFfi {
        cluster(|c| c.sink)
    }

    fn uniffi_navi_fn_func_cluster_plugin_set_endpoints(json_udp_host: String, json_udp_port: u32, kuksa_host: String, kuksa_port: u32) -> String {
        if json_udp_port > 65_535 || kuksa_port > 65_535 {
            return "FAIL: port out of range".to_string();
        }
        cluster(|c| c.endpoints = ClusterEndpointsFfi { json_udp_host, json_udp_port, kuksa_host, kuksa_port });
        "OK".to_string()
    }

    fn uniffi_navi_fn_func_cluster_plugin_get_endpoints() -> ClusterEndpointsFfi {
        cluster(|c| c.endpoints.clone())
    }

    fn uniffi_navi_fn_func_cluster_plugin_set_guidance_json(guidance_json: String) -> String {
        match Json::parse(&guidance_json) {
            Ok(_) => {
                cluster(|c| c.guidance_json = Some(guidance_json));
                "OK".to_string()
            }
            Err(e) => format!("FAIL: guidance is not JSON: {}", e),
        }
    }

    /// Publishes the latest guidance to the sink: USB lines queue for the app to drain; the
    /// network sinks are not reached from the stand-in, which the tick reports as sink error.
    fn uniffi_navi_fn_func_cluster_plugin_tick() -> ClusterTickResult {
        let started = Instant::now();
        cluster(|c| {
            if !c.plugin.enabled {
                return ClusterTickResult { kind: ClusterCallKind::Disabled, message: "disabled".to_string(), ..ClusterTickResult::default() };
            }
            let guidance = match &c.guidance_json {
                Some(g) => g.clone(),
                None => return ClusterTickResult { kind: ClusterCallKind::Ok, message: "no guidance yet".to_string(), ..ClusterTickResult::default() },
            };
            let sink_error = match c.sink {
                ClusterSinkKindFfi::Log => None,
                ClusterSinkKindFfi::UsbNdjson => {
                    c.usb_lines.push(guidance.clone());
                    None
                }
                ClusterSinkKindFfi::Kuksa => Some(format!("no KUKSA broker at {}:{}", c.endpoints.kuksa_host, c.endpoints.kuksa_port)),
                ClusterSinkKindFfi::JsonUdp => Some(format!("no UDP sink at {}:{}", c.endpoints.json_udp_host, c.endpoints.json_udp_port)),
            };
            c.last_publish_json = Some(guidance.clone());
            ClusterTickResult {
                kind: ClusterCallKind::Ok,
                message: "published".to_string(),
                last_publish_json: Some(guidance),
                sink_error,
                elapsed_ms: started.elapsed().as_millis() as u64,
            }
        })
    }

    fn uniffi_navi_fn_func_cluster_plugin_last_publish_json() -> Option<String> {
        cluster(|c| c.last_publish_json.clone())
    }

    fn uniffi_navi_fn_func_cluster_plugin_drain_usb_ndjson() -> Vec<String> {
        cluster(|c| std::mem::take(&mut c.usb_lines))
    }

    // ---- IMU ----

    /// Keeps the app's sensor platform; sensors are registered through it while enabled.
    fn uniffi_navi_fn_func_imu_plugin_configure(files_dir: String, platform: u64) -> String {
        let platform = ForeignSensorPlatform::new(platform);
        let old = imu(|i| {
            i.plugin.files_dir = Some(PathBuf::from(files_dir));
            i.registered.clear();
            i.platform.replace(platform)
        });
        drop(old);
        "OK".to_string()
    }

    fn uniffi_navi_fn_func_imu_plugin_install_guest(manifest_json: String, wasm_bytes: Vec<u8>) -> String {
        imu(|i| i.plugin.install("imu", &manifest_json, &wasm_bytes))
    }

    fn uniffi_navi_fn_func_imu_plugin_is_enabled() -> bool {
        imu(|i| i.plugin.enabled)
    }

    fn uniffi_navi_fn_func_imu_plugin_set_enabled(enabled: bool) -> String {
        imu(|i| {
            i.plugin.enabled = enabled;
            let platform = match &i.platform {
                Some(p) => p,
                None => return enabled_text(enabled),
            };
            let mut registered = Vec::new();
            let mut errors = Vec::new();
            for kind in IMU_KINDS {
                let result = if enabled {
                    platform.is_sensor_available(kind).and_then(|ok| if ok { platform.register_sensor(kind, IMU_PERIOD_US) } else { Ok(false) })
                } else if i.registered.contains(&kind) {
                    platform.unregister_sensor(kind).map(|_| false)
                } else {
                    Ok(false)
                };
                match result {
                    Ok(true) => registered.push(kind),
                    Ok(false) => {}
                    Err(e) => errors.push(e),
                }
            }
            i.registered = registered;
            match errors.first() {
                Some(e) => format!("FAIL: {}", e),
                None => enabled_text(enabled),
            }
        })
    }

    /// Reads the latest sample of each registered sensor.
    fn uniffi_navi_fn_func_imu_plugin_tick() -> ImuTickResult {
        let started = Instant::now();
        imu(|i| {
            if !i.plugin.enabled {
                return ImuTickResult { kind: ImuCallKind::Disabled, message: "disabled".to_string(), ..ImuTickResult::default() };
            }
            let platform = match &i.platform {
                Some(p) => p,
                None => return ImuTickResult { kind: ImuCallKind::Unavailable, message: "no sensor platform".to_string(), ..ImuTickResult::default() },
            };
            let mut sensors = Vec::new();
            for kind in &i.registered {
                match platform.latest_sensor_sample(*kind) {
                    Ok(Some(sample)) => sensors.push(obj(vec![
                        ("kind", (*kind).into()),
                        ("values", sample.values.into()),
                        ("timestamp_ms", Json::Number(sample.timestamp_ms as f64)),
                        ("accuracy", Json::Number(sample.accuracy as f64)),
                    ])),
                    Ok(None) => {}
                    Err(e) => return ImuTickResult { kind: ImuCallKind::Error, message: e, ..ImuTickResult::default() },
                }
            }
            let state = obj(vec![("calibrating", i.calibrate_requested.into()), ("sensors", Json::Array(sensors))]);
            ImuTickResult {
                kind: ImuCallKind::Ok,
                message: "OK".to_string(),
                state_json: Some(state.to_text()),
                elapsed_ms: started.elapsed().as_millis() as u64,
            }
        })
    }

    fn uniffi_navi_fn_func_imu_plugin_request_calibrate() -> String {
        imu(|i| i.calibrate_requested = true);
        "OK".to_string()
    }

    fn uniffi_navi_fn_func_imu_plugin_request_reset() -> String {
        imu(|i| i.calibrate_requested = false);
        "OK".to_string()
    }

    fn uniffi_navi_fn_func_imu_plugin_release_sensors() -> () {
        imu(|i| {
            if let Some(platform) = &i.platform {
                for kind in std::mem::take(&mut i.registered) {
                    let _ = platform.unregister_sensor(kind);
                }
            }
        })
    }

    fn uniffi_navi_fn_func_imu_plugin_android_sensor_types(kind_code: u32) -> Vec<i32> {
        android_sensor_types(kind_code)
    }

    fn uniffi_navi_fn_func_imu_plugin_sensor_codes() -> Vec<u32> {
        IMU_KINDS.to_vec()
    }

    fn uniffi_navi_fn_func_imu_plugin_registered_sensor_codes() -> Vec<u32> {
        imu(|i| i.registered.clone())
    }

    fn uniffi_navi_fn_func_imu_plugin_calibration_instruction() -> String {
        "Hold the phone still in its mount for a few seconds.".to_string()
    }

    fn uniffi_navi_fn_func_imu_plugin_session_disabled_reason() -> String {
        imu(|i| match (&i.platform, i.plugin.enabled) {
            (None, _) => "no sensor platform".to_string(),
            (Some(_), false) => "disabled in settings".to_string(),
            (Some(_), true) => String::new(),
        })
    }
}
